/*
 * Pages through the locally stored PersonInfo rows for the company id saved in preferences, five
 * rows per page, newest addtime first. initView must run before loadData, since it creates the
 * adapter, the four navigation views, the title view and the progress dialog that loadData uses.
 * Each navigation click changes page and then calls loadData again. loadData queries the page,
 * recounts the pages, rewrites the title and enables or disables the navigation views.
 */
package com.galnelia.streetpersoncheck.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.R;
import com.galnelia.streetpersoncheck.adapter.CheckPersonAdapter;
import com.galnelia.streetpersoncheck.app.BaseActivity;
import com.galnelia.streetpersoncheck.models.PersonInfo;
import com.galnelia.streetpersoncheck.util.MyClickUtils;
import com.galnelia.streetpersoncheck.util.MyConstant;
import com.galnelia.util.PrefUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CheckPersonActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page size, used for the query limit, for the offset and for the page count.
     */
    private static final int PAGENUM=5;
    private ProgressDialog progressDlg = null;
    private ListView mListView;
    private CheckPersonAdapter adapter;
    private TextView textViewFirstPage,textViewBackPage,textViewNextPage,textViewLastPage;
    private TextView textViewListTitle;
    /**
     * One-based current page. It stays between 1 and totlePage only because loadData disables the
     * navigation views at each end.
     */
    private int page=1;
    private int totlePage=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person_list);

        initView();
        loadData();
    }

    private void loadData() {
        progressDlg.setMessage("正在检测新版本...");
        progressDlg.show();

        String companyid=PrefUtils.getString(MyConstant.PREFNAME,"companyid");
        //获得数据
        List<PersonInfo> list=DataSupport.select().where("companyid = ?",companyid).order("addtime desc")
                .limit(PAGENUM).offset((page-1)*PAGENUM)
                .find(PersonInfo.class);
        //计算页码
        int num=DataSupport.select().where("companyid = ?",companyid).find(PersonInfo.class).size();
        // Rounds up: 12 rows give 12/5=2 with remainder 2, so 3 pages. Zero rows give 0 pages,
        // which is raised to 1 so the title reads 1/1.
        totlePage=num/PAGENUM;
        if (num%PAGENUM>0){
            totlePage++;
        }
        if (totlePage==0){
            totlePage++;
        }
        textViewListTitle.setText("共"+num+"条记录,当前第"+page+"/"+totlePage+"页");
        if (page==1){
            textViewFirstPage.setEnabled(false);
            textViewBackPage.setEnabled(false);
        }else if(page>1){
            textViewFirstPage.setEnabled(true);
            textViewBackPage.setEnabled(true);
        }

        // On a single page, page equals totlePage, so the else branch disables next and last.
        if (page<totlePage && totlePage!=1){
            textViewNextPage.setEnabled(true);
            textViewLastPage.setEnabled(true);
        }else if(page==totlePage){
            textViewNextPage.setEnabled(false);
            textViewLastPage.setEnabled(false);
        }

        // The adapter is cleared before the new rows are added, so each page replaces the one
        // before it.
        adapter.clear();
        adapter.addItemList(list);

        progressDlg.dismiss();
    }

    private void initView() {
        findViewById(R.id.topBackView).setOnClickListener(this);
        TextView topTitleView = findViewById(R.id.topTitleView);
        topTitleView.setText("核查记录");

        // The state view is shown when the device has not been marked enabled in preferences.
        if (!PrefUtils.getBoolean(MyConstant.PREFNAME,"isEnabled")) {
            TextView topStateView = findViewById(R.id.topStateView);
            topStateView.setVisibility(View.VISIBLE);
        }

        textViewFirstPage=findViewById(R.id.textViewFirstPage);
        textViewBackPage=findViewById(R.id.textViewBackPage);
        textViewNextPage=findViewById(R.id.textViewNextPage);
        textViewLastPage=findViewById(R.id.textViewLastPage);

        textViewListTitle=findViewById(R.id.textViewListTitle);
        TextView listTipText=findViewById(R.id.listTipText);
        textViewListTitle.setText("共0条记录,当前第1/1页");

        // A stored 0 means no retention period is set. The default of 7 is written back, so the
        // tip and later reads agree with the 7-day fallback that MainActivity uses when it deletes
        // old rows.
        int date= PrefUtils.getInt(MyConstant.PREFNAME,"data_time");
        if (date==0){
            date=7;
            PrefUtils.set(MyConstant.PREFNAME,"data_time",7);
        }
        listTipText.setText(String.format("列表数据为当前%s天内的数据",date));

        textViewFirstPage.setOnClickListener(this);
        textViewBackPage.setOnClickListener(this);
        textViewNextPage.setOnClickListener(this);
        textViewLastPage.setOnClickListener(this);
        // All navigation stays disabled until loadData works out the real page state.
        textViewFirstPage.setEnabled(false);
        textViewBackPage.setEnabled(false);
        textViewNextPage.setEnabled(false);
        textViewLastPage.setEnabled(false);

        mListView = findViewById(R.id.listView);
        adapter = new CheckPersonAdapter(this);
        mListView.setAdapter(adapter);
        // 如果适配器的数据为空时将空数据视图设置为listView的emptyView
        mListView.setEmptyView(findViewById(R.id.empty));
        progressDlg = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        if (MyClickUtils.isFastDoubleClick()) {
            return;
        }

        if (R.id.topBackView == v.getId()) {
            finish();
        }else if(R.id.textViewFirstPage == v.getId()){
            goFirstPage();
        }else if(R.id.textViewBackPage == v.getId()){
            goBackPage();
        }else if(R.id.textViewNextPage == v.getId()){
            goNextPage();
        }else if(R.id.textViewLastPage == v.getId()){
            goLastPage();
        }
    }

    private void goLastPage() {
        page=totlePage;
        loadData();
    }

    private void goNextPage() {
        // Has no bound check of its own. It relies on next being disabled on the last page.
        page++;
        loadData();
    }

    private void goBackPage() {
        // Relies on back being disabled on page 1 to keep page from going below 1.
        page--;
        loadData();
    }

    private void goFirstPage() {
        page=1;
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed and dropped when the activity ends, so it does not outlive its
        // window.
        if (progressDlg != null) {
            if (progressDlg.isShowing()) {
                progressDlg.hide();
            }
            progressDlg.dismiss();
            progressDlg = null;
        }
    }
}
