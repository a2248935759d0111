/*
 * Runs once a game exists: reads its id from the "newGmeId" extra, then handles three taps. Invite
 * passes that id to ShareHelper. Create-another opens AddGameNewActivity and closes this screen.
 * Any other click, here the header's left button, closes the screen with a slide-out to the right.
 */
package com.tencent.yuezhan.view.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.helper.ShareHelper;
import com.tencent.yuezhan.view.base.BaseActivity;

/**
 * After a game is created ("newGmeId"): invite friends to it, or create another.
 */
public class CreateAnotherInviteActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Id of the just-created game, read once in onCreate. It is null when the extra is absent and
	 * is passed to the share call as it stands.
	 */
	private String gameId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_another_invite);
		gameId = getIntent().getStringExtra("newGmeId");
		findViewById(R.id.main_header_left).setOnClickListener(this);
		findViewById(R.id.btn_invite).setOnClickListener(this);
		findViewById(R.id.btn_create_another).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_invite) {
			ShareHelper.getInstance(this).share(this, gameId, "");
		} else if (v.getId() == R.id.btn_create_another) {
			startActivity(new Intent(this, AddGameNewActivity.class));
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			finish();
		} else {
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
		}
	}
}
