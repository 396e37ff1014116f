package com.github.landetra.mushtudroid.jvm.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.github.landetra.mushtudroid.adapter.PageableAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 增强型 {@link RecyclerView.ItemDecoration}.
 * <p>
 * 支持自定义 RecyclerView 内部元素间的间距.
 * <p>
 * 使用建造者模式构建:
 * <p>
 * <pre>
 *  new AdvancedSpaceItemDecoration.Builder()
 *           .defaultSpace(int top,int right,int bottom,int left)
 *           .lastItemSpace(int top,int right,int bottom,int left)
 *           .spaceItem(int top,int right,int bottom,int left)
 *           .build();
 *  </pre>
 * <p>
 *
 * @see Builder
 */
public final class AdvancedSpaceItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Keyed by adapter position; spaceItem only ever fills position 0.
	 */
	private Map<Integer, SpaceHolder> itemSpaces = new HashMap<>();
	private SpaceHolder defaultSpace, lastItemSpace;
	private Drawable divider;
	/**
	 * Set in getItemOffsets from the layout manager, and onDraw relies on that having
	 * run. Until then it holds 0, the value of LinearLayoutManager.HORIZONTAL.
	 */
	private int orientation;

	public AdvancedSpaceItemDecoration(Builder builder) {
		// The map is copied, so later calls on the same builder do not change this decoration.
		itemSpaces.putAll(builder.itemSpaces);
		defaultSpace = builder.defaultSpace;
		lastItemSpace = builder.lastItemSpace;
		divider = builder.divider;
	}

	@Override
	public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (divider != null) {
			if (orientation == LinearLayoutManager.HORIZONTAL) {
				int top = parent.getPaddingTop();
				int bottom = parent.getHeight() - parent.getPaddingBottom();

				final int childCount = parent.getChildCount();
				// Stops one short, so no divider is drawn after the last child on screen.
				for (int i = 0; i < childCount - 1; i++) {
					View child = parent.getChildAt(i);
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
							.getLayoutParams();

					final int left = child.getRight() + params.rightMargin;
					final int right = left + divider.getIntrinsicWidth();

					divider.setBounds(left, top, right, bottom);
					divider.draw(c);
				}
			} else if (orientation == LinearLayoutManager.VERTICAL) {
				int left = parent.getPaddingLeft();
				int right = parent.getWidth() - parent.getPaddingRight();

				final int childCount = parent.getChildCount();
				for (int i = 0; i < childCount - 1; i++) {
					View child = parent.getChildAt(i);
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
							.getLayoutParams();

					final int top = child.getBottom() + params.bottomMargin;
					final int bottom = top + divider.getIntrinsicHeight();

					divider.setBounds(left, top, right, bottom);
					divider.draw(c);
				}
			}
		} else {
			super.onDraw(c, parent, state);
		}
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int itemPosition = parent.getChildAdapterPosition(view);
		SpaceHolder itemSpace = itemSpaces.get(itemPosition);
		RecyclerView.Adapter adapter = parent.getAdapter();
		// Adapters that are not a PageableAdapter count as fully loaded, so lastItemSpace can
		// apply to them.
		boolean isLastPage = true;
		if (parent.getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
			orientation = manager.getOrientation();
		} else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) parent.getLayoutManager();
			orientation = manager.getOrientation();
		}

		// Compares against the adapter's total count, so this means the final adapter item, not
		// the last item on screen.
		boolean isLastItem = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;

		outRect.left = 0;
		outRect.right = 0;
		outRect.top = 0;
		outRect.bottom = 0;

		if (adapter instanceof PageableAdapter) {
			isLastPage = ((PageableAdapter) adapter).isLastPage();
		}

		if (itemSpace != null) {
			outRect.left = itemSpace.left;
			outRect.right = itemSpace.right;
			outRect.top = itemSpace.top;
			outRect.bottom = itemSpace.bottom;
		} else if (defaultSpace != null) {
			outRect.left = defaultSpace.left;
			outRect.right = defaultSpace.right;
			outRect.top = defaultSpace.top;
			outRect.bottom = defaultSpace.bottom;
		}

		// For a PageableAdapter, lastItemSpace waits until isLastPage reports true. Until then the
		// final loaded item keeps its normal spacing.
		if (isLastPage && isLastItem && lastItemSpace != null) {
			outRect.left = lastItemSpace.left;
			outRect.right = lastItemSpace.right;
			outRect.top = lastItemSpace.top;
			outRect.bottom = lastItemSpace.bottom;
		}

		// Divider room goes on the trailing side, right or bottom, of every item except the final
		// adapter item, where onDraw draws the divider.
		if (divider != null && !isLastItem) {
			if (orientation == LinearLayoutManager.HORIZONTAL) {
				outRect.right = outRect.right + divider.getIntrinsicWidth();
			} else if (orientation == LinearLayoutManager.VERTICAL) {
				outRect.bottom = outRect.bottom + divider.getIntrinsicHeight();
			}
		}
	}


	private static final class SpaceHolder {
		int top, right, bottom, left;

		public SpaceHolder(int top, int right, int bottom, int left) {
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.left = left;
		}
	}

	public static final class Builder {
		Map<Integer, SpaceHolder> itemSpaces = new HashMap<>();

		SpaceHolder defaultSpace, lastItemSpace;

		Drawable divider;

		/**
		 * 设置第一项的间距.
		 *
		 * @param top    上面距离.
		 * @param right  右边距离.
		 * @param bottom 下面距离.
		 * @param left   左边距离.
		 * @return 此建造者本身.
		 */
		public Builder spaceItem(int top, int right, int bottom, int left) {
			itemSpaces.put(0, new SpaceHolder(top, right, bottom, left));
			return this;
		}

		/**
		 * 设置默认的间距.
		 *
		 * @param top    上面距离.
		 * @param right  右边距离.
		 * @param bottom 下面距离.
		 * @param left   左边距离.
		 * @return 此建造者本身.
		 */
		public Builder defaultSpace(int top, int right, int bottom, int left) {
			defaultSpace = new SpaceHolder(top, right, bottom, left);
			return this;
		}

		/**
		 * 设置列表中最后一项的间距.
		 *
		 * @param top    上面距离.
		 * @param right  右边距离.
		 * @param bottom 下面距离.
		 * @param left   左边距离.
		 * @return 此建造者本身.
		 */
		public Builder lastItemSpace(int top, int right, int bottom, int left) {
			lastItemSpace = new SpaceHolder(top, right, bottom, left);
			return this;
		}

		/**
		 * 设置项之间的分割线.
		 *
		 * @param divider {@link Drawable}.
		 * @return 此建造者本身.
		 */
		public Builder withDivider(Drawable divider) {
			this.divider = divider;
			return this;
		}

		/**
		 * 构建此 {@link AdvancedSpaceItemDecoration}.
		 *
		 * @return {@link AdvancedSpaceItemDecoration}
		 */
		public AdvancedSpaceItemDecoration build() {
			return new AdvancedSpaceItemDecoration(this);
		}
	}
}
