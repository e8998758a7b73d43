/*
 * A fragment that reports itself as the ORDER screen and shows the fragment_order layout, inflated
 * without attaching it and kept in the inherited main field.
 */
package org.zennodor.android.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zennodor.R;
import org.zennodor.android.fragment.MainFragment;
import org.zennodor.constants.EnumConstants;

public class OrderFragment extends MainFragment {

	@Override
	public EnumConstants.FRAGMENT get() {
		return EnumConstants.FRAGMENT.ORDER;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.main = inflater.inflate(R.layout.fragment_order, container, false);

		return this.main;
	}
}
