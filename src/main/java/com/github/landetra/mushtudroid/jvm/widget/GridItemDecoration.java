package com.github.landetra.mushtudroid.jvm.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 适用于 {@link RecyclerView.LayoutManager} 为 {@link GridLayoutManager}
 * 和 {@link StaggeredGridLayoutManager}.
 * <p>
 * <p>
 * 使用建造者模式构建: <br/>
 * <pre>
 * new GridItemDecoration.Builder()
 * .defaultSpace(int top,int right,int bottom,int left) //默认间距
 * .spaceColumn(int column,int top,int right,int bottom,int left) //指定列间距
 * .firstColumn(int top,int right,int bottom,int left) //首列
 * .lastColumn(int top,int right,int bottom,int left) //尾列
 * .build()
 * </pre>
 */
public final class GridItemDecoration extends RecyclerView.ItemDecoration {
	private Map<Integer, SpaceHolder> columnSpaces = new HashMap<>();
	private SpaceHolder defaultSpace, lastColumnSpace, firstColumnSpace;

	public GridItemDecoration(Builder builder) {
		defaultSpace = builder.defaultSpace;
		// Shares the builder's map rather than copying it. Later spaceColumn calls on the same
		// builder still affect this decoration.
		columnSpaces = builder.columnSpaces;
		lastColumnSpace = builder.lastColumnSpace;
		firstColumnSpace = builder.firstColumnSpace;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Margins are cleared so that spacing comes only from outRect.
		if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).leftMargin = 0;
			((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).rightMargin = 0;
			((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).topMargin = 0;
			((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).bottomMargin = 0;
		}
		int position = parent.getChildAdapterPosition(view);
		int spanCount;
		// With any other layout manager, column and columnCount stay 0. Then only firstColumnSpace
		// can override the default.
		int column = 0, totalCount, columnCount = 0;
		boolean isFullSpan = false;
		outRect.left = 0;
		outRect.right = 0;
		outRect.top = 0;
		outRect.bottom = 0;
		if (parent.getLayoutManager() instanceof GridLayoutManager) {
			GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
			spanCount = manager.getSpanCount();
			column = position % spanCount;
			totalCount = manager.getItemCount();
			// In a vertical grid, column is position % spanCount and the last column is spanCount
			// - 1. In a horizontal grid, column is position / spanCount, rounded down, and the
			// column count is rounded up. For example, spanCount 3 and position 7 give column 1
			// vertically and 2 horizontally.
			if (manager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
				columnCount = (int) Math.ceil((double) totalCount / (double) spanCount);
				column = (int) Math.floor((double) position / (double) spanCount);
			} else {
				columnCount = spanCount;
			}
			// Items spanning every column skip spaceColumn entries and start from defaultSpace.
			isFullSpan = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize() == spanCount;
		}
		if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) parent.getLayoutManager();
			StaggeredGridLayoutManager.LayoutParams params = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams());
			spanCount = manager.getSpanCount();
			column = position % spanCount;
			totalCount = manager.getItemCount();
			if (manager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
				// As in a horizontal grid: 10 items over 3 spans give 4 columns, and position 7
				// is in column 2.
				columnCount = (int) Math.ceil((double) totalCount / (double) spanCount);
				column = (int) Math.floor((double) position / (double) spanCount);
			} else {
				columnCount = spanCount;
			}
			isFullSpan = params.isFullSpan();
		}

		// Builder.defaultSpace must have been called, since this branch reads it directly.
		if (isFullSpan || !columnSpaces.containsKey(column)) {
			outRect.left = defaultSpace.left;
			outRect.right = defaultSpace.right;
			outRect.top = defaultSpace.top;
			outRect.bottom = defaultSpace.bottom;
		} else {
			outRect.left = columnSpaces.get(column).left;
			outRect.right = columnSpaces.get(column).right;
			outRect.top = columnSpaces.get(column).top;
			outRect.bottom = columnSpaces.get(column).bottom;
		}

		if (lastColumnSpace != null && column == columnCount - 1) {
			outRect.left = lastColumnSpace.left;
			outRect.right = lastColumnSpace.right;
			outRect.top = lastColumnSpace.top;
			outRect.bottom = lastColumnSpace.bottom;
		}

		// Applied last, so when one column is both first and last (spanCount 1), firstColumnSpace
		// wins.
		if (firstColumnSpace != null && column == 0) {
			outRect.left = firstColumnSpace.left;
			outRect.right = firstColumnSpace.right;
			outRect.top = firstColumnSpace.top;
			outRect.bottom = firstColumnSpace.bottom;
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
		SpaceHolder defaultSpace, lastColumnSpace, firstColumnSpace;
		Map<Integer, SpaceHolder> columnSpaces = new HashMap<>();

		/**
		 * 设置默认间距.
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
		 * 指定列间距.
		 *
		 * @param column 列序号.
		 * @param top    上面距离.
		 * @param right  右边距离.
		 * @param bottom 下面距离.
		 * @param left   左边距离.
		 * @return 此建造者本身.
		 */
		public Builder spaceColumn(int column, int top, int right, int bottom, int left) {
			columnSpaces.put(column, new SpaceHolder(top, right, bottom, left));
			return this;
		}

		/**
		 * 设置首列间距.
		 *
		 * @param top    上面距离.
		 * @param right  右边距离.
		 * @param bottom 下面距离.
		 * @param left   左边距离.
		 * @return 此建造者本身.
		 */
		public Builder firstColumn(int top, int right, int bottom, int left) {
			firstColumnSpace = new SpaceHolder(top, right, bottom, left);
			return this;
		}

		/**
		 * 构建 {@link GridItemDecoration}.
		 *
		 * @return 此装饰.
		 */
		public GridItemDecoration build() {
			return new GridItemDecoration(this);
		}

		/**
		 * 设置尾列间距.
		 *
		 * @param top    上面距离.
		 * @param right  右边距离.
		 * @param bottom 下面距离.
		 * @param left   左边距离.
		 * @return 此建造者本身.
		 */
		public Builder lastColumn(int top, int right, int bottom, int left) {
			lastColumnSpace = new SpaceHolder(top, right, bottom, left);
			return this;
		}
	}
}
