/*
 * RecyclerView adapter that draws a list of Trace steps, one item_trace row per step. The list is
 * held by reference, so the owner can change a step's state and call notifyDataSetChanged, or hand
 * over a new list through setTraceListAdapter. Each bind fills the text from the step's string
 * resource id and picks the mark and its colour from the step's state.
 */
package com.norvelio.citytag.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelio.citytag.R;
import com.norvelio.citytag.bean.Trace;

import java.util.List;

/**
 * Rows of the bind progress dialog: each step's text with a mark for its state (1 waiting,
 * 3 done, 4 failed).
 */
public class TraceListAdapter extends RecyclerView.Adapter<TraceListAdapter.ViewHolder> {
    private Context mContext;
    private List<Trace> list;

    public TraceListAdapter(Context context, List<Trace> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Replaces the list and redraws every row; the old list is no longer read after this.
     */
    public void setTraceListAdapter(List<Trace> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_trace, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Trace trace = list.get(position);
        holder.tv_trace_text.setText(trace.getText());
        // Any state other than 3 or 4, including 1 and unknown values, shows the grey ellipsis.
        switch (trace.getState()) {
            case 3:
                holder.tv_trace_state.setText("\u2713");
                holder.tv_trace_state.setTextColor(Color.parseColor("#2E7D32"));
                break;
            case 4:
                holder.tv_trace_state.setText("\u2717");
                holder.tv_trace_state.setTextColor(Color.parseColor("#C62828"));
                break;
            default:
                holder.tv_trace_state.setText("\u2026");
                holder.tv_trace_state.setTextColor(Color.parseColor("#999999"));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list throws here, so the constructor and the setter need a non-null list.
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_trace_state, tv_trace_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_trace_state = itemView.findViewById(R.id.tv_trace_state);
            tv_trace_text = itemView.findViewById(R.id.tv_trace_text);
        }
    }
}
