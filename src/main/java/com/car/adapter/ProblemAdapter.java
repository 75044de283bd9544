/*
 * Shows a list of Problem rows and, depending on the mark passed in, opens an answer screen on tap
 * or offers deletion on long press. getView binds each row from the shared problems list through a
 * cached ViewHolder and attaches listeners that capture the row position. A long press opens a
 * delete/cancel dialog; choosing delete shows a progress dialog, and remove then makes the server
 * call on a worker thread. The reply goes back as a message to handler on the adapter's own
 * thread, which closes the progress dialog, shows a result toast and, on success, drops the
 * problem from the list and refreshes.
 */
package com.car.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.constant.FinalConstant;
import com.car.entity.Problem;
import com.car.model.HttpData;
import com.car.ui.AnswerActivity;
import com.car.ui.MyProblemAnswerActivity;
import com.car.ui.R;
import com.car.util.Cfg;
import com.car.util.CustomProgressDialog;
import com.car.util.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题的适配器
 */
public class ProblemAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's reference, so the caller and the
     * adapter share one list and changes made through either one change the rows shown.
     */
    private List<Problem> problems = new ArrayList<Problem>();
    private Context mContext;
    private CustomProgressDialog mProgressDialog;
    /**
     * With mark 1, rows get a background and a tap opens AnswerActivity. With 5, a tap opens
     * AnswerActivity and a long press deletes a favorite. With 6, a tap opens
     * MyProblemAnswerActivity and a long press deletes the problem. With 3, only the long-press
     * delete works. Any other value gives plain rows with no actions.
     */
    int mark;
    LayoutInflater inflater;

    public ProblemAdapter(Context mContext, List<Problem> problems, int mark) {
        this.mContext = mContext;
        this.problems = problems;
        this.mark = mark;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return problems.size();
    }

    @Override
    public Object getItem(int position) {
        return problems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, not the problem's id, so it shifts when an earlier item is
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.person_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mProblem = (TextView) convertView.findViewById(R.id.text);
            viewHolder.layout=(LinearLayout)convertView.findViewById(R.id.linearlayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mProblem.setText(problems.get(position).getText());
        // Mark is fixed for the adapter's lifetime, so every recycled row was styled by the same
        // branch, and leaving the other branch's setting unreset is consistent.
        if (mark == 1) {
            viewHolder.layout.setBackgroundResource(R.drawable.preference_single_item);
        }else{
            viewHolder.mProblem.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // The listener is set again on each bind so the captured position matches the item this
        // reused row now shows.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mark == 1){
                    Intent intent = new Intent(mContext, AnswerActivity.class);
                    intent.putExtra("problem", problems.get(position));
                    mContext.startActivity(intent);
                } else if(mark==5){
                    Intent intent = new Intent(mContext, AnswerActivity.class);
                    intent.putExtra("problem", problems.get(position));
                    mContext.startActivity(intent);
                }else if(mark==6){
                    Intent intent = new Intent(mContext, MyProblemAnswerActivity.class);
                    intent.putExtra("problem", problems.get(position));
                    mContext.startActivity(intent);
                }
            }
        });
        // For marks other than 3, 5 and 6 no long-press listener is set, so those lists offer no
        // delete.
        if(mark==5||mark==3||mark==6){
            viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDig(position);
                    return true;
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        TextView mProblem;
        LinearLayout layout;
    }

    /**
     * Neither helper calls notifyDataSetChanged, so the caller must refresh. Both return the same
     * shared list.
     */
    public List<Problem> addProblem(Problem problem) {
        problems.add(problem);
        return problems;
    }
    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public List<Problem> removeProblem(int position) {
        problems.remove(position);
        return problems;
    }
    //创建弹出Dialog
    private void showDig(final int position){
        final String[] items = {"删除","取消"};
        new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int item) {
                // Item 0 is the delete entry; picking item 1 (cancel) does nothing more.
                if(0==item) {
                    mProgressDialog = CustomProgressDialog.createDialog(mContext);
                    mProgressDialog.setMessage(FinalConstant.DELETE);
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.show();
                    // The progress dialog is stored before the request starts because handler
                    // dismisses it when the reply arrives.
                    remove(position);
                }
            }
        }).show();
    }
    private void remove(final int position){
        // The problem is read on the UI thread at press time, so later list changes do not alter
        // which problem is deleted.
        final Problem problem = problems.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Result stays null if mark is not 5, 3 or 6; SUCCESS.equals(null) is false, so
                // handler reports failure.
                String result = null;
                if(mark==5){//删除收藏
                    // The user id comes from Cfg under USER_ID and falls back to an empty string
                    // when none is stored.
                    result= HttpData.deleteFavorites(Cfg.loadStr(mContext, FinalConstant.USER_ID, ""), problem.getProid());
                }else if(mark==3||mark==6){//删除问题
                    result= HttpData.deleteProblem(Cfg.loadStr(mContext, FinalConstant.USER_ID, ""), problem.getProid());
                }
                Message msg = handler.obtainMessage(1);
                // This request's reply and the problem chosen at the long press go to the handler,
                // which removes that problem on success.
                msg.obj=new Object[]{result, problem};
                msg.sendToTarget();
            }
        }).start();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter,
     * because the field initializer runs during construction. The adapter must therefore be built
     * on the UI thread for handleMessage to touch views and the list safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://删除
                    mProgressDialog.dismiss();
                    Object[] reply = (Object[]) msg.obj;
                    if (FinalConstant.SUCCESS.equals(reply[0])) {
                        MyToast.showDiglog(mContext, FinalConstant.DELETE_SUCCESS, R.drawable.confirm_dialog_successful_icon);
                        // reply[1] is typed Object, so this uses List.remove(Object). It removes
                        // the first element equal to the problem, not an index, so items shifting
                        // during the request cannot remove the wrong row.
                        problems.remove(reply[1]);
                        notifyDataSetChanged();
                    } else {
                        MyToast.showDiglog(mContext, FinalConstant.DELETE_FAILURE, R.drawable.confirm_dialog_failure_icon);
                    }
                    break;
            }
        }
    };
}
