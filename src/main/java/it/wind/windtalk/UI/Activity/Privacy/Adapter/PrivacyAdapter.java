package it.wind.windtalk.UI.Activity.Privacy.Adapter;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Privacy.Adapter.ViewHolder.ViewHolderPrivacy;

/**
 * Backs the privacy list. The row count comes from itemsList, and iconsList is read at the same
 * position. Both resource arrays must therefore share the same order, and the icons must be at
 * least as many as the items.
 */
public class PrivacyAdapter extends RecyclerView.Adapter<ViewHolderPrivacy>
{
	private BaseFragment fragment;
	private String[] itemsList;
	private TypedArray iconsList;
			
	public PrivacyAdapter(BaseFragment fragment, String[] itemsList, TypedArray iconsList)
	{
		this.fragment = fragment;
		this.itemsList = itemsList;
		this.iconsList = iconsList;
	}
	
	// Called when RecyclerView needs a new ViewHolder of the given type to represent an item. 
	// This new ViewHolder should be constructed with a new View that can represent the items of the given type.
	@Override
	public ViewHolderPrivacy onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// create a new view 
		View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_privacy_list, parent, false);		
			
		ViewHolderPrivacy viewHolder = new ViewHolderPrivacy(itemLayoutView);
		
		return viewHolder;
	}

	// Called by RecyclerView to display the data at the specified position. 
	// This method should update the contents of the ViewHolder to reflect the item at the given position.
	// Each ViewHolder instance contains the View that displays one item of the privacy list
	@Override
	public void onBindViewHolder(ViewHolderPrivacy viewHolderPrivacy, int position)
	{		
		// Binding is delegated to the view holder, which also sets each row's click target from
		// its position.
		viewHolderPrivacy.init(fragment, position, iconsList, itemsList);
	}

	@Override
	public int getItemCount()
	{
		return itemsList.length;
	}
}
