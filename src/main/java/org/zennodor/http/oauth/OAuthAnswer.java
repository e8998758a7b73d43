/*
 * Abstract login callback that keeps the Context and reports how the OAuth token call ended. On
 * success it logs a successful login and subscribes to a Firebase messaging topic; on error it
 * logs a failed login and shows the bad-credentials message.
 */
package org.zennodor.http.oauth;

import android.content.Context;

import com.prilevel.androidtools.Answers;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.rxjava3.disposables.Disposable;

import lombok.Getter;

import org.zennodor.BuildConfigHelper;
import org.zennodor.ErrorMessages;
import org.zennodor.StatusCodes;

public abstract class OAuthAnswer extends com.prilevel.androidtools.network.OAuthAnswer
{
	@Getter
	private Context context;

	public OAuthAnswer(Context context)
	{
		this.context = context;
	}

	/**
	 * The Disposable is not kept.
	 */
	@Override
	public void onSubscribe(Disposable d)
	{

	}

	@Override
	public void onSuccess(OAuthResponse token)
	{
		Answers.logLogin(context, true);
		// Debug builds subscribe to driver_debug and all other builds to driver.
		FirebaseMessaging.getInstance().subscribeToTopic("driver" + (BuildConfigHelper.getInstance().isDebug() ? "_debug" : ""));
	}

	@Override
	public void onError(Throwable t)
	{
		Answers.logLogin(context, false);
		// Every Throwable is shown as BAD_USERNAME_PASSWORD, whatever its cause.
		ErrorMessages.showErrorMessage(context, StatusCodes.BAD_USERNAME_PASSWORD);
	}
}
