/*
 * Adapter for the notice ListView, holding NoticeVO rows in arrival order. DashboardActivity
 * appends rows with addContentList, calls notifyDataSetChanged, and empties the list with
 * clearList when the sorting changes. getView reuses row views, keeping a DashboardListItemWrapper
 * in each view's tag to fill title, category and date. A "new" icon shows for notices that started
 * less than a day ago.
 */
package jp.drasavia.plus.ui.notice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.NoticeListVO;

public class DashboardListAdapter extends BaseAdapter {
    private DashboardActivity mActivity = null;
    private ArrayList<NoticeListVO.NoticeVO> mConetentList = null;

    public DashboardListAdapter(DashboardActivity parent){
        this.mActivity = parent;
        mConetentList = new ArrayList<NoticeListVO.NoticeVO>();
    }

    public void addContentList(NoticeListVO.NoticeVO vo){
        mConetentList.add(vo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if( convertView == null ){
            // New rows get a wrapper stored in the tag, so recycled rows skip the findViewById
            // lookups.
            convertView =  View.inflate(this.mActivity.getApplicationContext(), R.layout.dashboard_cell_layout, null);
            convertView.setTag( new DashboardListItemWrapper(convertView) );
        }
        try{
            fillContent(position, convertView);
        }catch(Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    public void fillContent( int position, View convertView ){
        if( this.mConetentList == null || mConetentList.size() <= 0){
            return;
        }

        DashboardListItemWrapper holder = (DashboardListItemWrapper) convertView.getTag();

        // The position comes from the ListView and is bounded by getCount.
        NoticeListVO.NoticeVO vo = mConetentList.get(position);
        holder.setTitle(vo.title);
        holder.setDashboardTitle(vo.category);
        holder.setDate( vo.dispStartDate );

        setNewNoticeIconVisibleOnDate( holder, vo.dispStartDate );
    }

    private void setNewNoticeIconVisibleOnDate(DashboardListItemWrapper holder, String startDate){
        // Removes commas so "yyyy,MM,dd,HH,mm,ss" becomes "yyyyMMddHHmmss". Long.valueOf throws if
        // any non-digit remains, and getView catches it.
        String startDateStr = startDate.replaceAll(",", "");
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowDateStr = sdf.format(date);
        long startDateLong = Long.valueOf(startDateStr);
        long nowDateLong = Long.valueOf(nowDateStr);
        // Returns null when the text does not parse; the subtraction below then throws and getView
        // catches it.
        Date startDateValue = sdf.parse(startDateStr, new ParsePosition(0));

        // compare the real elapsed time in milliseconds against one day
        if(date.getTime() - startDateValue.getTime() < 24L * 60 * 60 * 1000){
            holder.setVisibilityNewNoticeIcon( View.VISIBLE );
        }else{
            holder.setVisibilityNewNoticeIcon( View.GONE );
        }
    }

    public ArrayList<NoticeListVO.NoticeVO> getItemAll(){
        // Returns the adapter's own list, so changes made through it affect the rows shown.
        return this.mConetentList;
    }

    @Override
    public int getCount() {
        if( this.mConetentList != null ){
            return this.mConetentList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(
            this.mConetentList != null &&
            this.mConetentList.size() > position
        ){

            return this.mConetentList.get( position );
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void clearList() {
        if (mConetentList == null) return;
        mConetentList.clear();
    }
}
