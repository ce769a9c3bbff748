/*
 * Lists the stored locations from Data.List() in a ListView through LocationAdapter, and shows
 * txt_nodata when there are none. The adapter reports row actions through a Callback. showdelete
 * confirms and then deletes by id, and showupdate opens an edit dialog that saves a new title and
 * content. After either change the list is reloaded from Data, a new adapter is built with the
 * same callback, and Net.Ini(1) is called.
 */
package cn.wellevex.forestlocation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.Data;
import cn.wellevex.classes.LocationAdapter;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.Net;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListActivity extends BaseActivity {
    LocationAdapter adapter;
    /**
     * Replaced with a fresh Data.List() result after every change rather than edited in place.
     */
    JSONArray array;
    ListView listview;
    String tag="ListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //加载页面
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        //初始化数据
        mContext=ListActivity.this;

        try {
            listview=findViewById(R.id.listview);
            // The ListView swaps to the txt_nodata view whenever the adapter has no rows.
            listview.setEmptyView(findViewById(R.id.txt_nodata));
            array= Data.List();

            adapter= new LocationAdapter(mContext,array);
            // Each adapter built needs this callback or its rows cannot open the dialogs, so both
            // reload paths below set it again.
            adapter.setDeleteCallback(callback);
            listview.setAdapter(adapter);
        }
        catch (Exception ex){
            Logs.addLog(tag,ex);
        }
    }

    //回调
    LocationAdapter.Callback callback=new LocationAdapter.Callback(){
        @Override
        public void showdelete(final JSONObject obj) {
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setTitle("删除");

                builder.setMessage("是否删除当前位置");

                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                        // If the row JSON has no "id", getString throws, the catch logs it, and
                        // nothing is deleted or reloaded.
                        Data.Delete(obj.getString("id"));

                        // The list is reloaded from storage instead of dropping the row locally,
                        // so the display matches what Data holds.
                        array= Data.List();

                        adapter= new LocationAdapter(mContext,array);
                        adapter.setDeleteCallback(callback);
                        listview.setAdapter(adapter);

                        // Reached only when the delete and reload succeed, since an exception
                        // above skips straight to the catch.
                        Net.Ini(1);}
                        catch (Exception ex){
                            Logs.addLog(tag,ex);}
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } catch (Exception ex){
                Logs.addLog(tag,ex);
            }
        }

        @Override
        public void showupdate(final JSONObject obj) {
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                // Inflated with a null parent because the dialog supplies the container through
                // setView.
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog, null);

                TextView txt_title = view.findViewById(R.id.txt_title);

                final EditText edt_title = view.findViewById(R.id.edt_title);

                final EditText edt_content = view.findViewById(R.id.edt_content);

                txt_title.setText("修改位置");

                // Both fields are prefilled from the row JSON; a missing key throws, and the
                // dialog is then never shown.
                edt_title.setText(obj.getString("title"));

                edt_content.setText(obj.getString("content"));


                builder.setView(view);


                builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            String title = edt_title.getText().toString();
                            String content = edt_content.getText().toString();

                            // Only the title is required, and the check is exact: a title of
                            // spaces passes and an empty content is saved as is.
                            if (title.equalsIgnoreCase("")){
                                Toast("位置名称不能为空");return;
                            }

                            // The record keeps its id; only its title and content are replaced.
                            Data.Update(obj.getString("id"),title,content);

                            array= Data.List();

                            adapter= new LocationAdapter(mContext,array);
                            adapter.setDeleteCallback(callback);
                            listview.setAdapter(adapter);

                            Net.Ini(1);

                            Toast("保存完成");}
                        catch (Exception ex){
                            Logs.addLog(tag,ex);}
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            } catch (Exception ex){
                Logs.addLog(tag,ex);
            }
        }
    };
}
