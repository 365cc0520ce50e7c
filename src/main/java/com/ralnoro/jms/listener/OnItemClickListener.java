package com.ralnoro.jms.listener;

import com.ralnoro.jms.model.DistrictEntity;

/** Tap on a district in SelectDistrictAdapter. */
public interface OnItemClickListener {
	/**
	 * Gets the tapped district itself, not its position.
	 */
	void onItemClick(DistrictEntity district);
}
