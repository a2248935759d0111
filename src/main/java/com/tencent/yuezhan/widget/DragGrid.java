/*
 * Grid view whose items can be picked up and moved to another slot, with animated shifting of the
 * items in between. In MODE_DRAG, a touch down on the item the DragAdapter reports as touched
 * starts the drag. In MODE_DRAG_LONG, each down event installs a long-press listener that starts
 * it. Starting copies the item's drawing cache into a bitmap, shows it in a floating WindowManager
 * view scaled by dragScale and hides the source. Moves reposition that view and, while no shift
 * animation runs, OnMove slides the items between the drag slot and the hovered slot; when the
 * last slide ends, the adapter exchanges the two positions.
 */
package com.tencent.yuezhan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.DragAdapter;

import java.util.List;

/**
 * 拖动移动位置的GridView
 */
public class DragGrid extends GridView {
	/**
	 * Only MODE_DRAG and MODE_DRAG_LONG enable dragging in onTouchEvent; any other mode value
	 * leaves touch handling to the plain GridView.
	 */
	public final static int MODE_CLICK_SINGLE = 0;
	public final static int MODE_CLICK_MULTI  = 1;
	public final static int MODE_DRAG         = 2;
	public final static int MODE_DRAG_LONG    = 3;
	public final static int MODE_CLICK_DEL    = 4;

	private View dragImageView = null;
	ViewGroup dragItemView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;
	/**
	 * dragPosition是指按下时位于gridView中的item数组下标
	 * startPosition是拖动过程中隐藏的item数组下标
	 * dropPosition是拖动完成后显示的item数组下标
	 * holdPosition是相邻位置的交换时所映射的item数组下标
	 */
	public int dragPosition;
	int startPosition, dropPosition;
	private int holdPosition;
	/** 
	 * 设置屏幕宽度上列数目
	 * 
	 */
	int nColumns = 4;
	/**
	 * 手指按下时，x y 坐标
	 */
	public int downX, downY;
	/**
	 * window 坐标
	 */
	public int windowX, windowY;
	int dragOffsetX, dragOffsetY;
	/**
	 * Offset of the touch point inside the dragged item; subtracting it from raw screen
	 * coordinates keeps the floating copy under the finger at the spot where it was grabbed.
	 */
	int win_view_x, win_view_y; 
	int Remainder; // 不能整除剩余数
	/** 延时过渡动画标记 */
	boolean isMoving = false;
	int itemHeight; // item的高度
	int itemWidth; // item的宽度
	/**
	 * 
	 * String LastAnimationID, 延时运行动画一定要保留最后一个动画的ID，让其监听事件
	 */
	String LastAnimationID;
	/**
	 *  行数
	 */
	int nRows;
	/**
	 *  总个数
	 */
	int itemTotalCount;
	/** 
	 * 放大拖动效果  1.2 
	 */
	private double dragScale = 1.2;
	/**
	 * Adapter positions that can neither be picked up nor act as a hover target in OnMove.
	 */
	private List<Integer> unDragAblelist;
	private int mHorizontalSpacing = 5;
    private int mVerticalSpacing = 5;
    /** 拖放模式分为 点选和拖动模式 */
    private int dragMode = MODE_DRAG;
    
	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.dragMode = this.dragMode;
		// init sets the mode to 0, MODE_CLICK_SINGLE, replacing the MODE_DRAG field default, so
		// grids built by these constructors drag only after setDragMode.
		init(context, 0);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, 0);
	}

	public DragGrid(Context context, int mode) {
		
		super(context);
		init(context, mode);
	}

	public void init(Context context, int dragMode) {
		this.dragMode = dragMode;
		// Both spacings are given in dp and converted to px.
		mHorizontalSpacing = dip2px(context, mHorizontalSpacing);
		mVerticalSpacing = dip2px(context, mVerticalSpacing);
	}

	/**
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 5 dp gives 7.5
		// + 0.5 = 8 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A height bound this large with AT_MOST lets the grid measure tall enough for all its
		// rows instead of scrolling; shifting right by two keeps the size within the bits a
		// MeasureSpec can hold.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();// 设置当前手指的坐标
			downY = (int) ev.getY();
			windowX = (int) ev.getX();
			windowY = (int) ev.getY();
			// In MODE_DRAG_LONG this installs a long-press listener that reads coordinates from
			// a copy of this down event, which outlives the event's recycling.
			setOnItemClickListener(MotionEvent.obtain(ev));
		}

		return super.onInterceptTouchEvent(ev);
	}
	/**
	 * 设置OnItemLongClickListener事件
	 * 
	 * @param ev
	 */
	public void setOnItemClickListener(final MotionEvent ev) {
		if (dragMode == MODE_DRAG_LONG) {
			// 设置长按响应
			this.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
		        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Returning false for a locked item leaves the long press unconsumed, so no
					// drag starts.
					if (unDragAblelist != null && unDragAblelist.contains(position)) {
						return false;
					}
					// These locals shadow the fields and come from the copied down event, so the
					// floating copy appears where the finger first landed rather than where the
					// long press fired.
					int downX = (int) ev.getX();// 设置当前手指的坐标
					int downY = (int) ev.getY();
					startPosition = position;
					dragPosition = position;
					ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
					TextView dragTextView = (TextView) item.findViewById(R.id.tx_title);
					dragTextView.setSelected(true);
					dragTextView.setEnabled(false);
					itemHeight = item.getHeight();
					itemWidth = item.getWidth();
					itemTotalCount = getCount();
					// Row count rounds up: 10 items in 4 columns give 2 rows with a remainder of
					// 2, so nRows becomes 3.
					nRows = itemTotalCount / nColumns;
					Remainder = itemTotalCount % nColumns;
					if (Remainder != 0) {
						nRows = nRows + 1;
					}
					boolean isdrag = false;

					if (dragPosition != AdapterView.INVALID_POSITION) {
						isdrag = true;
						win_view_x = windowX - item.getLeft();
						win_view_y = windowY - item.getTop();
						dragOffsetX = (int) (ev.getRawX() - downX);
						dragOffsetY = (int) (ev.getRawY() - downY);
						dragItemView = item;
						// 预览
						item.destroyDrawingCache();
						item.setDrawingCacheEnabled(true);
						Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
						startDrag(bm, (int) ev.getRawX(), (int) ev.getRawY());

						// 1.直接隐藏拖动源
						hideDropItem();
						item.setVisibility(View.INVISIBLE);
						isMoving = false;
						// 2.响应间拦截事件
						DragGrid.this.requestDisallowInterceptTouchEvent(true);
					}
					// True consumes the long press, so no item click follows it.
					return isdrag;
				}
			});
		}
	}

	public Animation getMoveAnimation(float transx, float transy) {
		// RELATIVE_TO_SELF makes the offsets multiples of the item's own size, so 1.0 moves it one
		// item width; fill-after holds it at the end point once the 300 ms run finishes.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, transx, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				transy);
		mTranslateAnimation.setFillAfter(true);
		mTranslateAnimation.setDuration(300);
		return mTranslateAnimation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 根据拖动模式确定事件分发
		if (!(dragMode == MODE_DRAG_LONG && dragImageView != null && dragPosition != AdapterView.INVALID_POSITION
				|| dragMode == MODE_DRAG)) {
			// 如果当前的模式为长按 且 没有触发长按事件，则直接返回
			return super.onTouchEvent(ev);
		}
		// 如果是可以拖动的模式，则执行拖动事件分发
		// 真正的UP后事件处理在此，因为有些许不同
		boolean handled = super.onTouchEvent(ev);
		// The GridView sees every event first and its result is what this method returns; the
		// switch below only adds the drag behavior.
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (dragMode == MODE_DRAG) {
				int downX = (int) ev.getX();// 设置当前手指的坐标
				int downY = (int) ev.getY();
				// The adapter supplies the pressed slot here; a locked slot returns false on the
				// down event, so the rest of the gesture is not delivered to this view.
				startPosition = ((DragAdapter) getAdapter()).getTouchPosition();
				dragPosition = ((DragAdapter) getAdapter()).getTouchPosition();
				if (unDragAblelist!= null && unDragAblelist.contains(startPosition)) {
					return false;
				}
				ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
				TextView dragTextView = (TextView) item.findViewById(R.id.tx_title);
				dragTextView.setSelected(true);
				dragTextView.setEnabled(false);
				itemHeight = item.getHeight();
				itemWidth = item.getWidth();
				itemTotalCount = getCount();
				nRows = itemTotalCount / nColumns;
				Remainder = itemTotalCount % nColumns;
				if (Remainder != 0) {
					nRows = nRows + 1;
				}
				if (dragPosition != AdapterView.INVALID_POSITION) {
					// Example: a finger at grid x 130 over an item whose left edge is 100 gives
					// win_view_x 30, so at raw x 430 the floating copy is placed at 400.
					win_view_x = windowX - item.getLeft();
					win_view_y = windowY - item.getTop();
					dragOffsetX = (int) (ev.getRawX() - downX);
					dragOffsetY = (int) (ev.getRawY() - downY);
					dragItemView = item;
					// 预览
					item.destroyDrawingCache();
					item.setDrawingCacheEnabled(true);
					Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
					startDrag(bm, (int) ev.getRawX(), (int) ev.getRawY());
					
					// 1.直接隐藏拖动源
					hideDropItem();
					item.setVisibility(View.INVISIBLE);
					isMoving = false;
					// 2.响应间拦截事件
					DragGrid.this.requestDisallowInterceptTouchEvent(true);
				}
			} else {
				// In long-press mode a down only records the point; the drag itself starts from
				// the long-press listener.
				downX = (int) ev.getX();
				windowX = (int) ev.getX();
				downY = (int) ev.getY();
				windowY = (int) ev.getY();
			}

			break;
		}
		case MotionEvent.ACTION_MOVE: {
			onDrag(x, y, (int) ev.getRawX(), (int) ev.getRawY());
			// isMoving blocks new shifts while a slide is running, so each exchange is applied
			// before the next shift is measured.
			if (!isMoving) {
				OnMove(x, y);
			}
			int tempPosition = pointToPosition(x, y);
			if (tempPosition != AdapterView.INVALID_POSITION) {

			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After stopDrag, dragImageView is null, so in long-press mode later events skip drag
			// handling until the next long press.
			stopDrag();
			onDrop(x, y);
			requestDisallowInterceptTouchEvent(false);
			break;
		}

		return handled;
	}

	/**
	 * 隐藏拖动的那个主体
	 */
	final void hideDropItem() {
		((DragAdapter) getAdapter()).setShowDropItem(false);
	}

	/**
	 * 移动预览界面
	 * 
	 * @param x
	 * @param y
	 */
	private void onDrag(int x, int y, int rawx, int rawy) {

		if (dragImageView != null) {
			windowParams.alpha = 0.6f;
			windowParams.x = rawx - win_view_x;
			windowParams.y = rawy - win_view_y;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}

	/**
	 * 拖放时执行该操作
	 * 这里的drop是根据动态移动的消息队列顺序而来
	 * @param x
	 * @param y
	 */
	private void onDrop(int x, int y) {
		dropPosition = pointToPosition(x, y);
		DragAdapter adapter = (DragAdapter) getAdapter();
		adapter.setShowDropItem(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 执行拖动
	 * 
	 * @param bm
	 * @param x
	 * @param y
	 */
	public void startDrag(Bitmap bm, int x, int y) {
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - win_view_x;
		windowParams.y = y - win_view_y;
		// Example: a 200 px wide snapshot yields a 240 px wide window at scale 1.2.
		windowParams.width = (int) (dragScale * bm.getWidth());
		windowParams.height = (int) (dragScale * bm.getHeight());
		// NOT_TOUCHABLE lets touches fall through the copy to the grid below it, and NOT_FOCUSABLE
		// keeps the copy from taking input focus.
		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	/**
	 * 执行移除拖动
	 */
	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	// 将x,y坐标转化成数组下标，超出范围时 pointToPosition(x,y)==-1
	public void OnMove(int x, int y) {
		// 判断是否移动超出边界
		int tempPosition = pointToPosition(x, y);
		if (unDragAblelist!=null&& unDragAblelist.contains(tempPosition)) {
			return;
		}
		if (tempPosition == AdapterView.INVALID_POSITION || tempPosition == dragPosition) {
			return;
		}
		dropPosition = tempPosition;
		if (this.dragPosition != startPosition && dragPosition != dropPosition) {
			// If an earlier shift left dragPosition out of step with startPosition, the shift is
			// measured from startPosition instead.
			dragPosition = startPosition;
		}
		// 手动量化一维坐标 偏移值
		// offset 如果为正数则为向左移动。负则为向右移动
		int offset = 0;
		if (dragPosition == startPosition || dragPosition!= dropPosition) {
			// offset counts slots from the drag slot to the hovered slot; when it is positive the
			// hovered slot is later, so the items in between slide back by one slot each.
			offset = dropPosition - dragPosition;
		}
		// 延时动画事件处理过程
		if (offset == 0) {
			return;		
		}
		int abs_offset = Math.abs(offset);
		if (tempPosition != dragPosition) {
			getChildAt(dragPosition).setVisibility(View.INVISIBLE);	
			// 调整一下x轴伸缩値
			float x_vlaue = (float) mHorizontalSpacing / itemWidth + 1;
			float y_value = (float) mVerticalSpacing / itemHeight + 1;
			Log.d("x_vlaue", "x_vlaue = " + x_vlaue);
			for (int i = 0; i < abs_offset; i++) {

				holdPosition = offset > 0 ? dragPosition + i + 1 : dragPosition - i - 1;

				// 本次item的平移量
				float move_x;
				float move_y;
				// lastposition 4 matches the default nColumns; the row-crossing rules below assume
				// four columns.
				int lastposition = 4;
				if (offset > 0) {
					int dragRow = dragPosition / nColumns;
					int holdRow = holdPosition / nColumns;
					if (dragRow == holdRow) {
						move_x = -x_vlaue;
						move_y = 0;
					} else {
						// Example: dragging slot 2 to 5 shifts 3 left, moves 4 (first column of
						// the next row) three slots right and one row up into slot 3, and shifts 5
						// left.
						if (holdPosition % lastposition == 0) {
							move_x = 3 * x_vlaue;
							move_y = -y_value;
						} else {
							move_x = -x_vlaue;
							move_y = 0;
						}

					}

				} else {
					int dragRow = dragPosition / nColumns;
					int holdRow = holdPosition / nColumns;
					if (dragRow == holdRow) {
						move_x = x_vlaue;
						move_y = 0;
					} else {
						// Moving backward, an item in the last column wraps down to the first
						// column of the next row.
						if ((holdPosition + 1) % lastposition == 0) {
							move_x = -3 * x_vlaue;
							move_y = y_value;
						} else {
							move_x = x_vlaue;
							move_y = 0;
						}
					}
				}// end outer else
				ViewGroup moveView = (ViewGroup) (getChildAt(holdPosition));
				Animation ani = getMoveAnimation(move_x, move_y);
				moveView.startAnimation(ani);

				// 最后一个动画要做特殊处理
				if (holdPosition == dropPosition) {
					// The hovered slot is the last one the loop visits, so the string of its
					// animation marks which end event applies the exchange.
					LastAnimationID = ani.toString();
				}
				ani.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isMoving = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (animation.toString().equalsIgnoreCase(LastAnimationID)) {
							((DragAdapter) getAdapter()).exchange(startPosition, dropPosition);
							startPosition = dropPosition;
							dragPosition = dropPosition;
							isMoving = false;
						}
					}
				});
			}

		}
	}

	public int getDragMode() {
		return dragMode;
	}

	public void setDragMode(int dragMode) {
		this.dragMode = dragMode;
	}

	public void setUnDragAbleItem(List<Integer> list) {
		// The list is kept as given, so later changes to it apply at the next check.
		this.unDragAblelist = list;
	}
}
