/*
 * Shows each stored person record as a list row with the name, ID number and address masked, and
 * shows an upload marker only for records not yet uploaded. Each row is inflated once and its
 * child views are cached in a holder stored as the view tag, so recycled rows skip the lookups;
 * the row data comes from the base adapter's list through getItem.
 */
package com.galnelia.streetpersoncheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.R;
import com.galnelia.streetpersoncheck.models.PersonInfo;
import com.galnelia.util.DateUtils;

public class CheckPersonAdapter extends SimpleListViewAdapter<CheckPersonAdapter.MyHolder, PersonInfo>{

    public CheckPersonAdapter(Context context) {
        super(context, R.layout.item_list, true);
    }

    /**
     * Caches the six text views of one row so a recycled row can be refilled without calling
     * findViewById again.
     */
    public class MyHolder {
        private TextView nameText;
        private TextView cardIdText;
        private TextView addressText;
        private TextView organText;
        private TextView addTimeText;
        private TextView isUploadText;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder = null;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is built; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemResId, null);
            holder = new MyHolder();
            convertView.setTag(holder);
            holder.nameText = convertView.findViewById(R.id.nameText);
            holder.cardIdText = convertView.findViewById(R.id.cardIdText);
            holder.addressText = convertView.findViewById(R.id.addressText);
            holder.organText = convertView.findViewById(R.id.organText);
            holder.addTimeText = convertView.findViewById(R.id.addTimeText);
            holder.isUploadText = convertView.findViewById(R.id.isUploadText);

        } else {
            holder = (MyHolder) convertView.getTag();
        }

        PersonInfo item = getItem(position);
        //姓名以第一个字开头,后面为*
        String name = item.getName();
        // Keeps the first character and adds one star for each remaining character, so a
        // three-character name becomes its first character followed by two stars; the name must be
        // non-empty.
        String newText = name.substring(0, 1);
        for (int i = 0;i < name.length() - 1; i++) {
            newText += "*";
        }
        holder.nameText.setText(newText);

        //身份证号前4后4可见,其余*号替代
        String cardid = item.getCardid();
        // Keeps characters 0–3 and 14–17 and puts ten stars in place of characters 4–13, so an
        // 18-character number keeps its length; the code needs at least 18 characters.
        cardid = cardid.substring(0,4)+"**********"+cardid.substring(14,18);
        holder.cardIdText.setText(cardid);

        //显示户籍地址 只显示前六个字
        String address = item.getAddress();
        // Always shows the first six characters plus five stars, whatever the real length; the
        // address must have at least six characters.
        holder.addressText.setText(address.substring(0, 6) + "*****");

        holder.organText.setText(item.getOrgan());
        holder.addTimeText.setText(DateUtils.formatLong(item.getAddtime()));


        // An isupload of 0 marks a record the service has not yet uploaded. The else branch is
        // needed because a recycled row keeps the visibility set for its previous record.
        if (item.getIsupload() == 0) {
            holder.isUploadText.setVisibility(View.VISIBLE);
        } else {
            holder.isUploadText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
