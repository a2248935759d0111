/*
 * Android UI helpers: unit conversion, cached screen sizes, toasts, a single managed progress
 * view, bitmap scaling, navigation to a user's home screen, and builders for card, hint, list and
 * text-entry dialogs. The instance part is a lazily created singleton whose context is replaced on
 * every getInstance call, and its constructor caches screen size in static fields. The static
 * screen getters use a second, separate pair of static caches that are filled from an Activity.
 * Each dialog builder inflates a layout, fills its views, wires the buttons to small listener
 * classes in this package, shows the dialog and returns it; most of those listeners dismiss before
 * forwarding the click. The DialogInterface and View overloads at the end adapt their callbacks
 * onto the AdapterView and View versions.
 */
package com.tencent.yuezhan.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.view.setting.HomeActivity;
import com.tencent.yuezhan.view.stadium.MyDialog;
import com.tencent.yuezhan.widget.FaceWidget;
import com.tencent.yuezhan.widget.ProgressView;

import java.lang.reflect.Field;
import java.util.List;

public class UiHelper {

    /**
     * The one shared instance, created by the first getInstance call and kept afterwards; every
     * later getInstance call overwrites its mContext.
     */
    private static UiHelper instance;
    private Context mContext;
    /**
     * The progress view last created by showProgressView; it stays non-null after being dismissed,
     * so unShowProgressView depends on isShowing.
     */
    private ProgressView pDialog = null;
    private AppContext mAppContext;

    /**
     * Screen size in pixels taken from the first context that built the instance; -1 means not yet
     * read. These are separate from screenWidth and screenHeight further down.
     */
    private static int width = -1;
    private static int height = -1;

    /**
     * Private, so instances come only from getInstance. The size is read only while a cached value
     * is still -1, so values read once are not refreshed later.
     */
    private UiHelper(Context context) {
        this.mContext = context;
        mAppContext = (AppContext) context.getApplicationContext();
        if (width == -1 || height == -1) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
    }

    /**
     * Multiplies by the current context's density and adds 0.5 before the int cast, which rounds
     * to nearest; for example, density 1.5 and 1.3 dp give 1.95 + 0.5 = 2.45, returned as 2.
     */
    public int dp2px(float dp) {
        return (int) (mContext.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Static shortcut through the singleton, so it also makes context the helper's current
     * context.
     */
    public static int getPx(Context context, int resId) {
        return getInstance(context).getPx(resId);
    }

    /**
     * The int cast truncates the resource's pixel size rather than rounding it, so 10.7 px becomes
     * 10.
     */
    public int getPx(int resId) {
        return (int) mContext.getResources().getDimension(resId);
    }

    /**
     * Returns the value cached when the instance was first built, not the live display height.
     */
    public int getScreenHeightPx() {
        return height;
    }

    public int getScreenWidthPx() {
        return width;
    }

    /**
     * Closes any progress view still showing before creating a new one, so at most one runs
     * through this helper; an exception from show is swallowed and the call still returns
     * normally.
     */
    public void showProgressView(boolean cancelable) {
        unShowProgressView();
        pDialog = new ProgressView(mContext);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(cancelable);
        try {
            pDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses only a view that exists and is showing; an exception from dismiss is ignored.
     */
    public void unShowProgressView() {
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The ToastMessage variants are static and never touch the singleton or its context.
     */
    public static void ToastMessage(Context cont, String msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Here msg is a string resource id, which Toast.makeText resolves itself.
     */
    public static void ToastMessage(Context cont, int msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * time goes straight to Toast as its duration, such as Toast.LENGTH_LONG.
     */
    public static void ToastMessage(Context cont, String msg, int time) {
        Toast.makeText(cont, msg, time).show();
    }

    /**
     * 按指定宽高缩放bitmap
     * 
     * @param bitmap :要处理的bitmap
     * @param newWidth :新的宽度
     * @param newHeight :新的高度
     * @return 返回一个新的bitmap
     */
    public static Bitmap compressBmp(Bitmap bitmap, int newWidth, int newHeight) {
        // Each axis is scaled by new size over old on its own, so the aspect ratio changes when
        // the factors differ; for example, 200x100 to 100x100 gives 0.5 and 1.0.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // createBitmap is called with filter set to true, so the scaled pixels are smoothed.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    /**
     * 获取当前手机的像素
     * 
     * @param activity
     */
    public static void getScreenInfo(Activity activity) {
        // Fills the static screenWidth and screenHeight caches from the default display of the
        // activity's window manager.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        float density = metric.density; // 屏幕密度
    }

    /**
     * Reads from the activity only while either cached value is still -1; after that, the cached
     * height comes back even when a different activity is passed.
     */
    public static int getScreenHeight(Activity context) {
        if (screenWidth == -1 || screenHeight == -1)
            getScreenInfo(context);
        return screenHeight;
    }

    /**
     * Shares its cache and fill rule with getScreenHeight; the hint dialogs use this getter to
     * size their windows.
     */
    public static int getScreenWidth(Activity context) {
        if (screenWidth == -1 || screenHeight == -1)
            getScreenInfo(context);
        return screenWidth;
    }

    /**
     * A cache separate from width and height above, filled only by getScreenInfo and starting at
     * -1.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;

    /**
     * 获取状态栏的高度值
     * 
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's internal status_bar_height dimension id by reflection, then
        // converts it to pixels with the activity's resources; if any step throws, the trace is
        // printed and 0 is returned.
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field holds the resource id, read through toString and parsed back into an int.
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * DP 转成 PX
     * 
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Uses the same rounding as dp2px but takes the given context instead of the singleton's;
        // for example, density 3 and 2.5 dp give 7.5 + 0.5 = 8.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Besides the progress view, dp2px and getPx also use the context given here until the next
     * call.
     */
    public static UiHelper getInstance(Context context) {
        // Keeps the latest context passed in, so a progress view shows on the caller's screen.
        if (instance == null)
            instance = new UiHelper(context);
        instance.mContext = context;
        return instance;
    }

    /**
     * 点击查看个人详情
     * 
     * @param act
     * @param userId
     * @param showPhone
     */
    public static void goToUserHome(Activity act, String userId, boolean showPhone) {

        // The user id and phone flag travel under the extra keys user_id and show_phone.
        // overridePendingTransition runs right after startActivity, so the slide animation applies
        // to that transition.
        Intent intent = new Intent(act, HomeActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("show_phone", showPhone);
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    /**
     * 显示提示:带标题、一个头、二个按钮的对话框
     * 
     * @param context
     * @param title
     * @param userInfo
     * @param okTxt
     * @param okClickListener
     * @param cancelTxt
     * @param cancelClickListener
     * @return
     */
    public static Dialog showCardDialog(boolean canClick, Context context,
            final User userInfo, boolean seeOtherPhone, String title,
            String okTxt, View.OnClickListener okClickListener, String cancelTxt,
            View.OnClickListener cancelClickListener) {

        // With no user, nothing is shown and null is returned, so callers must check the result.
        if (userInfo == null)
            return null;
        LayoutInflater factory = LayoutInflater.from(context);
        View cardView = factory.inflate(R.layout.dialog_card, null);
        TextView viewIntro = (TextView) cardView
                .findViewById(R.id.input_widget_title);
        // The title view is hidden here, so the title set on it below is never visible.
        viewIntro.setVisibility(View.GONE);


        TextView viewNickName = (TextView) cardView
                .findViewById(R.id.tx_nickname);
        TextView viewPhone = (TextView) cardView.findViewById(R.id.tx_phone);
        FaceWidget faceWidget = (FaceWidget) cardView
                .findViewById(R.id.face_widget);

        TextView btnnOk = (TextView) cardView
                .findViewById(R.id.input_widget_btn_ok);
        TextView btnnCancel = (TextView) cardView.findViewById(R.id.btn_cancel);
        
        viewIntro.setText(title);

        viewNickName.setText(userInfo.getName());
        // canClick picks the field shown: getMobile when true, getPhone otherwise. The number is
        // shown when seeOtherPhone is true or a pub comparison matches; otherwise a not-public
        // notice appears, and an empty number gives a not-filled notice.
        if (canClick) {
            if (!TextUtils.isEmpty(userInfo.getMobile())) {
                if (seeOtherPhone || userInfo.getPub().equals(1)) {
                    viewPhone.setText("TEL：" + userInfo.getMobile());
                } else {
                    viewPhone
                            .setText("TEL："
                                    + (userInfo.getPub().equals("1") ? userInfo
                                            .getMobile() : "对方不公开号码"));
                }
            } else {
                viewPhone.setText("TEL：对方未填写号码");
            }
        } else {
            if (!TextUtils.isEmpty(userInfo.getPhone())) {
                if (seeOtherPhone || userInfo.getPub().equals(1)) {
                    viewPhone.setText("TEL：" + userInfo.getPhone());
                } else {
                    viewPhone
                            .setText("TEL："
                                    + (userInfo.getPub().equals("1") ? userInfo
                                            .getPhone() : "对方不公开号码"));
                }
            } else {
                viewPhone.setText("TEL：对方未填写号码");
            }
        }

        ((AppContext) context.getApplicationContext()).displayFaceNormal(
                userInfo.getProfile(), faceWidget.getImageView());

        // The dialog uses the app's Dialog style and is created before the buttons are wired,
        // because their listeners must hold it.
        Dialog dlg = new Dialog(context, R.style.Dialog);
        dlg.setContentView(cardView);

        // A button gets its label and listener only when its text is non-empty; otherwise it keeps
        // the visibility set in the layout and has no listener.
        if (!TextUtils.isEmpty(okTxt)) {
            btnnOk.setText(okTxt);
            btnnOk.setVisibility(View.VISIBLE);
            btnnOk.setOnClickListener(new CardOkListener(dlg,
                    okClickListener));
        }
        if (!TextUtils.isEmpty(cancelTxt)) {
            btnnCancel.setText(cancelTxt);
            btnnCancel.setVisibility(View.VISIBLE);
            btnnCancel.setOnClickListener(new CardCancelListener(
                    dlg, cancelClickListener));
        }
        // An outside touch cancels this dialog; the setting is applied after show.
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    /**
     * 显示提示:带标题、二个按钮的对话框
     * 
     * @param context
     * @param title
     * @param content
     * @param okTxt
     * @param okClickListener
     * @param cancelTxt
     * @param cancelClickListener
     * @return
     */
    public static Dialog showHintDialog(Activity context, String title,
            String content, String okTxt,
            View.OnClickListener okClickListener, String cancelTxt,
            View.OnClickListener cancelClickListener) {
        // By default both an outside touch and the back key cancel the dialog.
        return showHintDialog(context, title, content, okTxt, okClickListener, cancelTxt, cancelClickListener,true,true);

    }
    
    /**
     * The full form of showHintDialog: both buttons dismiss the dialog before calling the caller's
     * listener, and the two flags control whether an outside touch or the back key closes it.
     */
    public static Dialog showHintDialog(Activity context, String title,
            String content, String okTxt,
            View.OnClickListener okClickListener, String cancelTxt,
            View.OnClickListener cancelClickListener, boolean canceledOnTouchOutside, boolean cancelable) {

        LayoutInflater factory = LayoutInflater.from(context);
        View cardView = factory.inflate(R.layout.dialog_hint, null);
        TextView viewIntro = (TextView) cardView
                .findViewById(R.id.input_widget_title);
        TextView viewContent = (TextView) cardView
                .findViewById(R.id.tx_content);
        TextView btnnOk = (TextView) cardView
                .findViewById(R.id.input_widget_btn_ok);
        TextView btnnCancel = (TextView) cardView.findViewById(R.id.btn_cancel);

        viewIntro.setText(title);
        viewContent.setText(content);

        Dialog dlg = new Dialog(context, R.style.Dialog);
        dlg.setContentView(cardView);

        if (!TextUtils.isEmpty(okTxt)) {
            btnnOk.setText(okTxt);
            btnnOk.setVisibility(View.VISIBLE);
            btnnOk.setOnClickListener(new HintOkListener(dlg,
                    okClickListener));
        }
        if (!TextUtils.isEmpty(cancelTxt)) {
            btnnCancel.setText(cancelTxt);
            btnnCancel.setVisibility(View.VISIBLE);
            btnnCancel.setOnClickListener(new HintCancelListener(
                    dlg, cancelClickListener));
        }
        // The dialog is shown first; the cancel flags and window size are applied to it
        // afterwards.
        dlg.show();
        dlg.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dlg.setCancelable(cancelable);
        android.view.WindowManager.LayoutParams wl = dlg.getWindow().getAttributes();
        // Width is 75% of the cached screen width, truncated, so 1080 px gives 810; the height
        // wraps the content.
        wl.width = (int)(getScreenWidth(context) * 0.75);
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(wl);
        return dlg;
    }

    /**
     * 显示提示:带标题、二个按钮的对话框， 宽度比 showHintDialog 大一些
     * 
     * @param context
     * @param title
     * @param content
     * @param okTxt
     * @param okClickListener
     * @param cancelTxt
     * @param cancelClickListener
     * @return
     */
    public static Dialog showHintDialogBig(Activity context, String title,
            String content, String okTxt,
            View.OnClickListener okClickListener, String cancelTxt,
            View.OnClickListener cancelClickListener,boolean canceledOnTouchOutside, boolean cancelable) {

        LayoutInflater factory = LayoutInflater.from(context);
        // Same flow as showHintDialog, but with the dialog_hint_big layout, its own listener
        // classes and a wider window.
        View cardView = factory.inflate(R.layout.dialog_hint_big, null);
        TextView viewIntro = (TextView) cardView
                .findViewById(R.id.input_widget_title);
        TextView viewContent = (TextView) cardView
                .findViewById(R.id.tx_content);
        TextView btnnOk = (TextView) cardView
                .findViewById(R.id.input_widget_btn_ok);
        TextView btnnCancel = (TextView) cardView.findViewById(R.id.btn_cancel);

        viewIntro.setText(title);
        viewContent.setText(content);

        Dialog dlg = new Dialog(context, R.style.Dialog);
        dlg.setContentView(cardView);

        if (!TextUtils.isEmpty(okTxt)) {
            btnnOk.setText(okTxt);
            btnnOk.setVisibility(View.VISIBLE);
            btnnOk.setOnClickListener(new HintBigOkListener(dlg,
                    okClickListener));
        }
        if (!TextUtils.isEmpty(cancelTxt)) {
            btnnCancel.setText(cancelTxt);
            btnnCancel.setVisibility(View.VISIBLE);
            btnnCancel.setOnClickListener(new HintBigCancelListener(
                    dlg, cancelClickListener));
        }
        dlg.show();
        dlg.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dlg.setCancelable(cancelable);
        android.view.WindowManager.LayoutParams wl = dlg.getWindow().getAttributes();
        // Width is 90% of the cached screen width, so 1080 px gives 972.
        wl.width = (int)(getScreenWidth(context) * 0.9);
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(wl);
        return dlg;
    }

    /**
     * 显示列表对话框
     * 
     * @param context
     * @param title
     * @param items
     * @param clickListener
     * @param canceledOnTouchOutside
     * @return
     */
    public static Dialog showListDialog(Context context, String title,
            List<String> items,
            AdapterView.OnItemClickListener clickListener,String okTxt,
            View.OnClickListener okClickListener, String cancelTxt,
            View.OnClickListener cancelClickListener, boolean canceledOnTouchOutside) {

        // Builds a titled list with optional OK and cancel buttons; tapping a row, OK or cancel
        // all dismiss the dialog before the matching listener runs.
        LayoutInflater factory = LayoutInflater.from(context);
        View cardView = factory.inflate(R.layout.dialog_listview, null);

        TextView viewName = (TextView) cardView
                .findViewById(R.id.input_widget_title);
        ListView lvActions = (ListView) cardView.findViewById(R.id.list_view);
        TextView btnnOk = (TextView) cardView
                .findViewById(R.id.input_widget_btn_ok);
        TextView btnnCancel = (TextView) cardView.findViewById(R.id.btn_cancel);
        viewName.setText(title);

        // Each string in items becomes one row; items must be non-null, because the adapter reads
        // its size.
        ListAdapter adapter = new ListAdapter(context, items);
        lvActions.setAdapter(adapter);

        Dialog dlg = new Dialog(context, R.style.Dialog);
        dlg.setContentView(cardView);
        // A row tap dismisses the dialog even when clickListener is null.
        lvActions.setOnItemClickListener(new ListItemClickListener(dlg,
                clickListener));

        if (!TextUtils.isEmpty(okTxt)) {
            btnnOk.setText(okTxt);
            btnnOk.setVisibility(View.VISIBLE);
            btnnOk.setOnClickListener(new ListOkListener(dlg,
                    okClickListener));
        }else{
        	// Unlike the cancel button, the OK button is hidden outright when okTxt is empty.
        	btnnOk.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancelTxt)) {
            btnnCancel.setText(cancelTxt);
            btnnCancel.setVisibility(View.VISIBLE);
            btnnCancel.setOnClickListener(new ListCancelListener(
                    dlg, cancelClickListener));
        }
        dlg.show();
        dlg.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dlg;
    }

    /**
     * Adapts DialogInterface listeners onto the View-based showHintDialog, passing BUTTON_POSITIVE
     * or BUTTON_NEGATIVE as which. The one-element array lets the inner listeners reach a dialog
     * that exists only once the call returns; clicks come after that, so dlg[0] is set by then,
     * though the dialog is already dismissed when they run.
     */
    public static Dialog showHintDialog(Activity context, String title, String content, String okTxt,
            final DialogInterface.OnClickListener okClickListener, String cancelTxt,
            final DialogInterface.OnClickListener cancelClickListener, boolean canceledOnTouchOutside,
            boolean cancelable) {
        final Dialog[] dlg = new Dialog[1];
        dlg[0] = showHintDialog(context, title, content, okTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okClickListener != null) {
                    okClickListener.onClick(dlg[0], DialogInterface.BUTTON_POSITIVE);
                }
            }
        }, cancelTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(dlg[0], DialogInterface.BUTTON_NEGATIVE);
                }
            }
        }, canceledOnTouchOutside, cancelable);
        return dlg[0];
    }

    /**
     * The item listener gets the dialog and the picked row's index.
     */
    public static Dialog showListDialog(Context context, String title, List<String> items,
            final DialogInterface.OnClickListener clickListener, String okTxt,
            View.OnClickListener okClickListener, String cancelTxt,
            View.OnClickListener cancelClickListener, boolean canceledOnTouchOutside) {
        // Uses the same array approach; the tapped row's position becomes which, so the third row
        // gives 2.
        final Dialog[] dlg = new Dialog[1];
        dlg[0] = showListDialog(context, title, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onClick(dlg[0], position);
                }
            }
        }, okTxt, okClickListener, cancelTxt, cancelClickListener, canceledOnTouchOutside);
        return dlg[0];
    }

    /**
     * The item listener gets the picked row, whose tag is a MyDialog holding the row's index.
     */
    public static Dialog showListDialog(Context context, String title, List<String> items,
            final View.OnClickListener clickListener, String okTxt,
            View.OnClickListener okClickListener, String cancelTxt,
            View.OnClickListener cancelClickListener, boolean canceledOnTouchOutside) {
        // The dialog is returned directly, since this callback receives the row view, not the
        // dialog.
        return showListDialog(context, title, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    // setTag replaces any tag the row view already held; the dialog has been
                    // dismissed before this runs.
                    view.setTag(new MyDialog(position));
                    clickListener.onClick(view);
                }
            }
        }, okTxt, okClickListener, cancelTxt, cancelClickListener, canceledOnTouchOutside);
    }

    /**
     * 列表 Adapter 
     * 
     *
     */
    private static class ListAdapter extends BaseAdapter {

        private Context mContext;

        private List<String> mList;

        private LayoutInflater mInflater;

        public ListAdapter(Context c, List<String> ls) {
            mContext = c;
            mList = ls;
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // getCount, getItem and getView read the caller's list directly, so it must not change
            // while the dialog is open.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is passed and inflates a new row only otherwise; the
            // text view is looked up again each time, because no holder is kept.
            TextView textView = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_list_dialog,
                        parent, false);
                textView = (TextView) convertView
                        .findViewById(R.id.item_textview);
            }
            else {
                textView = (TextView) convertView
                        .findViewById(R.id.item_textview);
            }
            // toString is called on every entry, so entries must be non-null.
            textView.setText(mList.get(position).toString());
            return convertView;
        }
    }
    /**
     * 更新用户信息对话框
     * 
     * @param context
     * @param title
     * @param ortherInfo
     * @param okTxt
     * @param okClickListener
     * @param cancelTxt
     * @param cancelClickListener
     * @return
     */
    public static Dialog showUpdateInfoDialog(Context context,String title,
            String ortherInfo,String okTxt,
            View.OnClickListener okClickListener, String cancelTxt,
            View.OnClickListener cancelClickListener) {

        // Builds a single-field text-entry dialog; the caller's OK listener receives the button
        // with the field's text as its tag.
        LayoutInflater factory = LayoutInflater.from(context);
        View cardView = factory.inflate(R.layout.dialog_update_info, null);
        TextView viewIntro = (TextView) cardView
                .findViewById(R.id.input_widget_title);
        
        EditText edPhone = (EditText) cardView.findViewById(R.id.ed_phone);
        TextView btnnOk = (TextView) cardView
                .findViewById(R.id.input_widget_btn_ok);
        TextView btnnCancel = (TextView) cardView.findViewById(R.id.btn_cancel);
        viewIntro.setText(title);

        if (!TextUtils.isEmpty(ortherInfo)) {
        		edPhone.setText(ortherInfo);
        		// The prefilled text is selected, so typing replaces it.
        		edPhone.selectAll();
        }

        Dialog dlg = new Dialog(context, R.style.Dialog);
        dlg.setContentView(cardView);

        if (!TextUtils.isEmpty(okTxt)) {
            btnnOk.setText(okTxt);
            btnnOk.setVisibility(View.VISIBLE);
            // Unlike the other dialogs, OK does not dismiss here, so the caller must dismiss the
            // returned dialog, for example after checking the text.
            btnnOk.setOnClickListener(new UpdateInfoOkListener(okClickListener, edPhone));
        }
        if (!TextUtils.isEmpty(cancelTxt)) {
            btnnCancel.setText(cancelTxt);
            btnnCancel.setVisibility(View.VISIBLE);
            btnnCancel.setOnClickListener(new UpdateInfoCancelListener(
                    dlg, cancelClickListener));
        }
        
        dlg.show();
        // An outside touch never closes this dialog; the back key still can, because setCancelable
        // keeps its default.
        dlg.setCanceledOnTouchOutside(false);
        
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field takes focus first; the keyboard is forced up unless it already serves it.
        edPhone.requestFocus();
        if (!imm.isActive(edPhone)) {
            imm.showSoftInput(edPhone, InputMethodManager.SHOW_FORCED);
        }
        return dlg;
    }
}
