/*
 * RecyclerView adapter for the call list screen: each row shows a department name with a fixed
 * department icon. A tap passes the department's id, its name and a copy of its extension list to
 * CallListActivity.shareCall, with mode 2. Each bind stores the item's list in the holder, and the
 * click handler reads it from there.
 */
package my.altetia.altetia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.CallListActivity;
import my.altetia.altetia.model.CallExtensionsModel;
import my.altetia.altetia.utils.TextViewPlus;

public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.ViewHolder> {
    /**
     * Public so the activity can read the rows; a null value gives zero items.
     */
    public List<CallExtensionsModel> data;
    LayoutInflater inflater;
    CallListActivity act;

    public CallListAdapter(CallListActivity act, List<CallExtensionsModel> data) {
        this.act = act;
        this.data = data;
        inflater = LayoutInflater.from(act);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final CallExtensionsModel item = data.get(position);

        holder.departmentName.setText(item.getName());
        // The holder now refers to this item's own list, replacing the list the holder held
        // before.
        holder.list = item.getList();
        holder.departmentName.setPadding(0, 0, 0, 0);
        holder.rowDepartmentPic.setBackgroundResource(R.drawable.call_list_department);

        holder.callListLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                // A row whose list is empty does nothing on tap; otherwise the list is copied into
                // a new ArrayList before it is passed on.
                if (holder.list.size() > 0) {
                    act.shareCall(item.getId(), item.getName(), new ArrayList<>(holder.list), 2);
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
        View v = inflater.inflate(R.layout.call_list_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout callListLy;
        ImageView rowDepartmentPic;
        TextViewPlus departmentName;
        /**
         * Starts as an empty list and is set to the bound item's list in onBindViewHolder.
         */
        List<Integer> list;

        public ViewHolder(View v) {
            super(v);
            callListLy = (LinearLayout) v.findViewById(R.id.call_list_row);
            rowDepartmentPic = (ImageView) v.findViewById(R.id.row_department_pic_call_list);
            departmentName = (TextViewPlus) v.findViewById(R.id.row_department_name_call_list);
            list = new ArrayList<>();
        }
    }
}
