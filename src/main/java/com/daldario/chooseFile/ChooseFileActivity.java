/*
 * Lists document and image files found in the device media store, lets the user mark files and
 * filter them by name, and returns the marked ones to the caller. onCreate asks for storage
 * permission on API 23 and later, then fills search_result through queryFiles, which calls
 * selectfile once for each extension pattern. onCreate then binds the list to a ChooseFileAdapter.
 * Tapping a row flips that DocBean's isselect flag. Each edit of the search box calls filterData,
 * which puts a new adapter over a filtered list built from the same DocBean objects. The confirm
 * button gathers every flagged entry of search_result and returns both the paths and the beans in
 * the result intent.
 */
package com.daldario.chooseFile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldario.R;
import com.daldario.chooseFile.adapter.ChooseFileAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择文件activity
 */
public class ChooseFileActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult; read and write are requested together,
     * though onCreate checks only READ before asking.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Assigned to the running instance in onCreate.
     */
    public static ChooseFileActivity activity=null;
    private ImageView back;
    private ChooseFileAdapter adapter;
    private Context context;
    private RecyclerView file_list;
    /**
     * Every file found by selectfile, in query order; filterDateList holds these same DocBean
     * objects, so a flag toggled in a filtered view is also seen here.
     */
    private List<DocBean> search_result=new ArrayList<>();
    private List<DocBean> filterDateList=new ArrayList<>();
    private ClearEditText inputsearch;
    private TextView queren;
    /**
     * Appended to by getselectfile just before the result is returned; it is not reset first.
     */
    private ArrayList<DocBean> selectFile = new ArrayList<>();
    /**
     * One map per filtered item, holding the DocBean under the key "list"; rebuilt by
     * getDataFilter.
     */
    ArrayList<HashMap<String, Object>> itemdatafilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list);
        context=this;
        activity=this;

        // Runtime permission requests exist only from API 23; on older releases the manifest grant
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        }


        back = (ImageView) findViewById(R.id.choosefile_back);
        queren=(TextView)findViewById(R.id.queren);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every flagged item from search_result, including those toggled while a
                // filter was active, because filtered entries are the same objects.
                getselectfile();
                ArrayList<String> filepathList = new ArrayList<String>();
                if (selectFile != null && selectFile.size() > 0) {
                    for (int i = 0; i < selectFile.size(); ++i) {
                        filepathList.add(selectFile.get(i).getPath());
                    }
                }
                /**
                 * 返回  附件路径ArrayList<String> filepathList合集和附件实体ArrayList<DocBean> file合集
                 */
                Intent intent = new Intent();
                // With nothing marked, both extras are empty ArrayLists rather than null, so the
                // caller can iterate them without a check.
                intent.putExtra("filepathList", filepathList);
                intent.putExtra("file", selectFile);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        file_list = (RecyclerView) findViewById(R.id.file_list);
        file_list.setLayoutManager(new LinearLayoutManager(context));
        // A failed query only shows a toast; the adapter is then built from whatever search_result
        // already holds.
        try {
            queryFiles();
        }catch (Exception e)
        {
            Toast.makeText(this,"未获取到信息",Toast.LENGTH_LONG).show();
        }

        for (int i=0;i<search_result.size();i++){
            Log.e("-------------", "InitView: "+search_result.get(i).getName());
        }
        // The adapter wraps search_result itself, so files added to it later show up after
        // notifyDataSetChanged without a new adapter.
        adapter = new ChooseFileAdapter(context, search_result);
        file_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChooseFileAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the flag of the tapped entry, then redraws the whole list so the row shows
                // its new state.
                if (search_result.get(position).isselect()){
                    search_result.get(position).setIsselect(false);
                }else {
                    search_result.get(position).setIsselect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        inputsearch=(ClearEditText)findViewById(R.id.inputsearch);
        inputsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including clearing the field, which brings the full list
                // back.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The first query runs before the user answers the storage request, so the files are read
     * again once READ is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE, the first entry of
        // PERMISSIONS_STORAGE.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                queryFiles();
            } catch (Exception e) {
                Toast.makeText(this, "未获取到信息", Toast.LENGTH_LONG).show();
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void getselectfile() {
        for (int i=0;i<search_result.size();i++){
            if (search_result.get(i).isselect()){
                selectFile.add(search_result.get(i));
            }
        }
    }


    /**
     * 根据输入框中的值来过滤数据并更新列表
     *
     * @param filterStr
     */
    private void filterData(String filterStr){
        filterDateList=new ArrayList<DocBean>();
        if(filterDateList!=null)
        {
            // Empty input makes filterDateList the very same list object as search_result, not a
            // copy.
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = search_result;
            } else {
                filterDateList.clear();
                for (int i = 0; i < search_result.size(); i++) {
                    // Case-sensitive substring match on the file name: with "Plan.docx" and
                    // "plan.xls", the input "plan" keeps only "plan.xls".
                    if (search_result.get(i).getName().contains(filterStr)) {
                        filterDateList.add(search_result.get(i));
                    }
                }
            }
            getDataFilter(filterDateList);
            // A new adapter and click listener are installed on each keystroke; the listener
            // toggles flags on filterDateList, whose entries are shared with search_result.
            adapter = new ChooseFileAdapter(context, filterDateList);
            file_list.setAdapter(adapter);
            adapter.setOnItemClickListener(new ChooseFileAdapter.MyItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (filterDateList.get(position).isselect()){
                        filterDateList.get(position).setIsselect(false);
                    }else {
                        filterDateList.get(position).setIsselect(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED; false
        // is returned for every key, leaving the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }


    private void getDataFilter(List<DocBean> fieldlist) {
        // Wraps each item in its own map under "list"; an empty input list only shows the "nothing
        // found" toast and leaves itemdatafilter empty.
        itemdatafilter = new ArrayList<HashMap<String, Object>>();
        if (fieldlist.size() == 0) {
            Toast.makeText(this,"没有您要查找的信息",Toast.LENGTH_LONG).show();
        }
        for (int i = 0; i < fieldlist.size(); i++) {
            try {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("list", fieldlist.get(i));
                itemdatafilter.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 利用 android ContentProvider 查询手机文件
     */
    private void queryFiles() {
        // 扫描files文件库

        String[] projection = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE
                };
        //定义自己需要的格式，我这里仅仅拿出docx等文件
        selectfile(projection,"%.doc");
        // Each call appends the matches for one extension; "%.doc" needs the path to end in .doc,
        // so .docx files come only from this next call and are not added twice.
        selectfile(projection, "%.docx");
        selectfile(projection, "%.xls");
        selectfile(projection, "%.xlsx");
        selectfile(projection, "%.jpg");
    }

    private void selectfile(String[] projection, String pattern){
        // Queries the external files collection for rows whose DATA path matches the LIKE pattern,
        // passed as a bound argument; no sort order is requested.
        Cursor cursor = getContentResolver().query(Uri.parse("content://media/external/file"), //
                projection, MediaStore.Files.FileColumns.DATA + " like ?",
                new String[] { pattern}, null);
        //只拿出路径匹配所给格式的文件
        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once before the loop, since they are the same for every
            // row.
            int idindex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int dataindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int sizeindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            do {
                // All three columns are read as strings, so the numeric id and size are stored as
                // text.
                String can_id = cursor.getString(idindex);
                String can_path = cursor.getString(dataindex);
                String can_size = cursor.getString(sizeindex);
                DocBean item = new DocBean();
                item.setId(can_id);
                item.setPath(can_path);
                item.setSize(can_size);
                Log.e("WORD", "queryFiles: "+can_path);
                // The name is the text after the last slash:
                // "/storage/emulated/0/Download/report.docx" gives "report.docx". A path with no
                // slash gives -1 + 1 = 0, which keeps the whole path.
                int indexStart = can_path.lastIndexOf("/");
                String name = can_path.substring(indexStart + 1);
                item.setName(name);
                Log.e("test",name);

                search_result.add(item);
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether rows were found or not; a null cursor is skipped.
        if (cursor != null) {
            cursor.close();
        }
    }
}
