/*
 * Backs a list view with a list of Data records, one row per record. The count and the items come
 * straight from the list passed in. getView fills the five text fields of a list_item row from the
 * record at that position, and reuses a recycled row when the list view offers one.
 */
package top.ixvelia.rmbnote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/*
    收支明细列表的适配器，每行显示一条记录
 */
public class DataBaseAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show at the next
     * getCount or getView call.
     */
    private ArrayList<Data> mData;
    private Context mContext;

    public DataBaseAdapter(ArrayList<Data> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id moves with its row when earlier records are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is only overwritten, so each field below must be set on every call, or
        // text from another record would stay on screen.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        }
        Data data = mData.get(position);
        //日期、时间、收入、支出、描述
        ((TextView) convertView.findViewById(R.id.tvItemDate)).setText(data.getDateTime());
        ((TextView) convertView.findViewById(R.id.tvItemTime)).setText(data.getCurTime());
        ((TextView) convertView.findViewById(R.id.tvItemIn)).setText("+￥" + data.getInCome());
        ((TextView) convertView.findViewById(R.id.tvItemOut)).setText("-￥" + data.getExport());
        ((TextView) convertView.findViewById(R.id.tvItemIntro)).setText(data.getIntro());
        return convertView;
    }
}
