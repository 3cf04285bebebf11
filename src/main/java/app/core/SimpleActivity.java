/*
 * Thin subclass of ActivityBase that only passes onCreate through to its parent.
 */
package app.core;

import android.os.Bundle;

import app.base.ActivityBase;

public class SimpleActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
