/*
 * Binds one row of the privacy list: the row's label and icon are looked up by position in two
 * parallel arrays supplied by the adapter, and a click on the row opens the screen for that
 * position. The holder finds its text and image views once, when it is constructed, and init fills
 * them again each time RecyclerView reuses the holder for a new position.
 */
package it.wind.windtalk.UI.Activity.Privacy.Adapter.ViewHolder;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.BlockContacts.BlockContactsActivity;
import it.wind.windtalk.UI.Activity.Info.InfoActivity;
import it.wind.windtalk.UI.Activity.Location.LocationActivity;
import it.wind.windtalk.Utilities.Application;

public class ViewHolderPrivacy extends RecyclerView.ViewHolder
{
	public View view;
	public ImageView iconImageView;
	public TextView itemTextView;
	
	
	public ViewHolderPrivacy(View view)
	{
		super(view);
		this.view = view;
		itemTextView = (TextView) view.findViewById(R.id.itemTextView);
		iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
	}


	public void init(final BaseFragment fragment, final int position, final TypedArray iconsList, String[] itemsList)
	{
		// Each guard stops the bind before anything is drawn, so a row with a missing argument
		// keeps whatever text and icon it showed last.
		if (!ErrorManager.check(fragment != null)) {
			return;
		}

		if (!ErrorManager.check(iconsList != null)) {
			return;
		}

		if (!ErrorManager.check(itemsList != null)) {
			return;
		}

		itemTextView.setText(itemsList[position]);		
		// The icon array holds drawable resource ids, and -1 is the value returned when position
		// has no id; Picasso then loads that id into the row's image.
		Picasso.with(iconImageView.getContext()).load(iconsList.getResourceId(position, -1)).into(iconImageView);
		
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Positions 0, 1 and 2 open location, blocked contacts and info, so the order of
				// privacy_items must match this switch; any other position does nothing on click.
				switch(position)
				{
				case 0:
					Utils.goTo(Application.getInstance().getCurrentActivity(), LocationActivity.class);
					break;
				case 1:
					Utils.goTo(Application.getInstance().getCurrentActivity(), BlockContactsActivity.class);
					break;
				case 2:
					Utils.goTo(Application.getInstance().getCurrentActivity(), InfoActivity.class);
					break;
				}
			}
		});
	}
}
