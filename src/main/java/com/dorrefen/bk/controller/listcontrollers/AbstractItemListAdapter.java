/*
 * Base adapter for sectioned lists. Rows of type 1 are section headers shown as headline
 * TextViews, and subclasses build and fill every other type through createItemView and setupItem.
 * Besides creating and reusing row views, getView gives each non-header row a top, middle, bottom
 * or single background based on its neighbours, so each section reads as one group.
 */
package com.dorrefen.bk.controller.listcontrollers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.List;

public abstract class AbstractItemListAdapter extends BaseAdapter
{
	private static final int VIEW_TYPES = 3;

	protected final BkContext context;
	/**
	 * Kept by reference rather than copied, so the owner can clear and refill it, and every count,
	 * item and type lookup reads its current contents.
	 */
	protected final List<AbstractItemListItem> dataList;

	public AbstractItemListAdapter(BkContext context, List<AbstractItemListItem> dataList2)
	{
		this.context = context;
		dataList = dataList2;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		AbstractItemListItem item = this.dataList.get(position);

		// A view is built only when none is handed in for reuse. A reused view is refilled as it
		// is, which relies on getItemViewType keeping reused views matched to their row type.
		if (view == null)
		{
			switch (getItemViewType(position))
			{
			case 1:
				view = new TextView(context);
				((TextView) view).setTextAppearance(context, R.style.headline);
				break;

			default:
				view = createItemView(getItemViewType(position), item);
				break;
			}
		}
		if (item == null)
		{
			return view;
		}

		if (1 == item.getType())
		{
			((TextView) view).setText(item.getObject().toString());
			view.setTag(1);
		}
		else
		{
			// pick the background by the item's position inside its section
			if (position > 0)
			{
				// Example: the rows header, A, B, header, C give A the top, B the bottom and C the
				// single background. A non-header row at position 0 keeps its default background.
				if (getItemViewType(position - 1) == 1)
				{
					if (((position + 1 < dataList.size()) && getItemViewType(position + 1) == 1) || (position == dataList.size() - 1))
						view.setBackgroundResource(R.drawable.ui_item_background_single);
					else
						view.setBackgroundResource(R.drawable.ui_item_background_top);
				}
				else
				{
					if (((position + 1 < dataList.size()) && getItemViewType(position + 1) != 1))
						view.setBackgroundResource(R.drawable.ui_item_background_mid);
					else if (((position + 1 < dataList.size()) && getItemViewType(position + 1) == 1) || (position == dataList.size() - 1))
						view.setBackgroundResource(R.drawable.ui_item_background_bot);
				}
			}

			setupItem(view, item);
		}

		return view;
	}

	public abstract View createItemView(int type, AbstractItemListItem item);

	public abstract void setupItem(View view, AbstractItemListItem item);

	@Override
	public int getCount()
	{
		return dataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return dataList.get(position).getType();
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPES;
	}
}
