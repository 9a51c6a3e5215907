/*
 * Shows one of four account-editing forms for the current user, chosen by the int passed to the
 * constructor: 0 changes the password, 1 the nickname, 2 the email and 3 sets a password. After
 * the layout is inflated, findViews hides every input and showForm reveals only what the chosen
 * form needs, then installs a submit click listener. Each listener checks input with a validate
 * method, which toasts and returns false on bad input, then calls startLoading and sends a copy of
 * the shared user model to GameApi. On success the returned fields are written back into
 * userProfile, ChangeNotifier is told, a toast is shown and the page is dismissed.
 * validatePassword reads secondaryInput's visibility, so its messages depend on which form
 * showForm set up.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.kryptanium.util.DialogUtil;
import com.kryptanium.util.KTLog;
import com.elmetia.api.GameApi;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.ActivityTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.ErrorFormatter;
import com.elmetia.data.BaseInfo;
import com.elmetia.network.Response;
import com.elmetia.network.ResponseListener;
import com.elmetia.observer.ChangeNotifier;
import com.elmetia.tools.Tools;

import java.util.Date;

public class EditUserProfilePage extends TitleBarPage {
	/**
	 * The current user object fetched from UserManager at construction; requests are built from
	 * copies, and only success handlers write into this object.
	 */
	private com.elmetia.data.UserModel userProfile;
	private TextView submitButton;
	private EditText primaryInput;
	private EditText secondaryInput;
	private TextView messageView;
	private View secondaryRow;
	/**
	 * Selects the form in showForm; a value outside 0 to 3 leaves every input hidden and installs
	 * no submit listener.
	 */
	private int state;

	@Override
	public int[] getClickableViewIds() {
		// Empty because no ids are routed to onClick; each form's submit button gets its own
		// listener instead.
		return new int[0];
	}

	public EditUserProfilePage(int state, Context context) {
		super(context, true);
		this.state = state;
		this.userProfile = com.elmetia.observer.UserManager.getInstance().getCurrentUser();
	}

    @Override
    protected int getLayoutId() {
        return com.elmetia.resource.Res.LayoutRes.edit_user_profile;
    }

	@Override
	protected void onViewCreated(Context context, View root) {
		super.onViewCreated(context, root);
		// findViews must run before showForm, since the show methods dereference these fields and
		// make visible only what findViews hid.
		findViews(root);
		showForm();
	}

	@Override
	protected void onShow(Context context) {
		super.onShow(context);
	}

	@Override
	public void onClick(View v) {
	}

	public void findViews(View root) {
		primaryInput = (EditText) root.findViewById(com.elmetia.resource.Res.IdRes.primary_input);
		secondaryInput = (EditText) root
				.findViewById(com.elmetia.resource.Res.IdRes.secondary_input);
		submitButton = (TextView) root.findViewById(com.elmetia.resource.Res.IdRes.submit_button);
		messageView = (TextView) root.findViewById(com.elmetia.resource.Res.IdRes.message_view);
		secondaryRow = root.findViewById(com.elmetia.resource.Res.IdRes.secondary_row);
		// Everything starts hidden so that each form shows only its own views.
		submitButton.setVisibility(View.GONE);
		secondaryRow.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		primaryInput.setVisibility(View.GONE);
		secondaryInput.setVisibility(View.GONE);
	}

	public void showNicknameForm() {
		// The activity current at form-building time is captured by the listener for string
		// lookups and, in the other forms, runOnUiThread.
		final Activity mActivity = ActivityTracker.getCurrentActivity();
		primaryInput.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(com.elmetia.resource.Res.StringRes.nickname_message);
		setTitle(mActivity.getString(com.elmetia.resource.Res.StringRes.nickname_title));
		String nickHintTemp = mActivity
				.getString(com.elmetia.resource.Res.StringRes.nickname_hint_format);
		// Fills the hint's two placeholders with 2 and 30; validateNickname itself only rejects
		// empty text.
		String nickHint = String.format(nickHintTemp, 2, 30);
		primaryInput.setHint(nickHint);
		primaryInput.setText(this.userProfile.nickname);
		submitButton.setVisibility(View.VISIBLE);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before validation so any toast is not covered.
				DialogUtil.hideSoftInput(primaryInput);
				if (validateNickname(primaryInput.getText().toString())) {
					// Edits a copy, so userProfile keeps its old nickname unless the server
					// confirms the change.
					com.elmetia.data.UserModel um = userProfile.copy();
					um.nickname = primaryInput.getText().toString();
					startLoading();
					com.elmetia.api.GameApi.getInstance().updateProfile(um, new ResponseListener() {
            @Override
            public void onResponse(Response responseObject) {
              // Stops the loading indicator before branching, so it clears on both success and
              // failure.
              stopLoading();
              if (responseObject.isSuccess()) {
                com.elmetia.data.UserModel user = (com.elmetia.data.UserModel) responseObject.parseResult();
                // Only the nickname is taken from the parsed result; notifyEmpty then lets
                // observers pick up the changed profile.
                userProfile.nickname = user.nickname;
                com.elmetia.observer.ChangeNotifier.getInstance().notifyEmpty();
                com.elmetia.tools.AppUtils.showToast(com.elmetia.resource.Res.StringRes.modify_success);
                dismissWithAnimation(AppContext.getContext(), null, null);
              } else {
                KTLog.e("YpEditUserProfilePage", "setValueAndEventNickName failed, errorCode = " + responseObject.getErrorCode());
                String errorMessage = responseObject.getMessage();
                int errorCode = responseObject.getErrorCode();
                if (errorCode == 150105) {
                  if (!TextUtils.isEmpty(responseObject.getMessage())) {
                    // the message holds a unix time in seconds
                    long time = Long.parseLong(responseObject.getMessage());
                    Date date = new Date(time * 1000);
                    String until = com.kryptanium.util.DateUtil.formatDate(mActivity, date);
                    String temp = mActivity.getString(com.elmetia.resource.Res.StringRes.error_restricted_until);
                    errorMessage = String.format(temp, until);
                  } else {
                    errorMessage = mActivity.getString(com.elmetia.resource.Res.StringRes.error_restricted);
                  }
                }
                // The toast text comes from ErrorFormatter.format applied to the whole response.
                com.elmetia.tools.AppUtils.showToast(ErrorFormatter.format(responseObject));
              }
            }
          });
				}
			}
		});
	}

	public void showPasswordForm() {
		final Activity mActivity = ActivityTracker.getCurrentActivity();
		setTitle(mActivity.getString(com.elmetia.resource.Res.StringRes.change_password_title));
		primaryInput.setVisibility(View.VISIBLE);
		secondaryInput.setVisibility(View.VISIBLE);
		secondaryRow.setVisibility(View.VISIBLE);
		// Masks the typed characters, since both fields hold passwords in this form.
		primaryInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		primaryInput.setHint(mActivity
						.getString(com.elmetia.resource.Res.StringRes.current_password_hint));
		secondaryInput
				.setHint(mActivity
						.getString(com.elmetia.resource.Res.StringRes.new_password_hint));
		submitButton.setVisibility(View.VISIBLE);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when some view in the activity holds focus.
				if (mActivity.getCurrentFocus() != null) {
					DialogUtil.hideSoftInput(primaryInput);
				}
				// Both fields go through validatePassword; && short-circuits, so at most one toast
				// appears and the new password is not checked when the current one fails.
				if (validatePassword(primaryInput.getText().toString())
						&& validatePassword(secondaryInput.getText().toString())) {
					// AuthCheckListener wraps the response listener; the override below only
					// clears the loading indicator when authentication has expired.
					AuthCheckListener authCheckListener = new AuthCheckListener(EditUserProfilePage.this, new ResponseListener() {
            @Override
            public void onResponse(final Response responseObject) {
              // If the page was closed before the response arrived, nothing is shown and loading
              // is not stopped.
              if (!isClosed()) {
                stopLoading();
                // The toast and dismiss are posted to the UI thread, since the callback may arrive
                // on another thread.
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if (responseObject.isSuccess()) {
                      com.elmetia.tools.AppUtils.showToast(com.elmetia.resource.Res.StringRes.modify_success);
                      dismissWithAnimation(AppContext.getContext(), null, null);
                    } else {
                      KTLog.e("YpEditUserProfilePage", "setValueAndEventPassword failed, errorCode = " + responseObject.getErrorCode());
                      String errorMessage = responseObject.getMessage();
                      int errorCode = responseObject.getErrorCode();
                      if (errorCode == 150105) {
                        if (!TextUtils.isEmpty(responseObject.getMessage())) {

                          long time = Long.parseLong(responseObject.getMessage());
                          Date date = new Date(time * 1000);
                          String until = com.kryptanium.util.DateUtil.formatDate(mActivity, date);
                          String temp = mActivity.getString(com.elmetia.resource.Res.StringRes.error_restricted_until);
                          errorMessage= String.format(temp, until);
                        } else {
                          errorMessage =mActivity.getString(com.elmetia.resource.Res.StringRes.error_restricted);
                        }
                      }

                      if (errorCode == 150214) {
                        errorMessage = mActivity.getString(com.elmetia.resource.Res.StringRes.password_error);
                      }

                      com.elmetia.tools.AppUtils.showToast(ErrorFormatter.format(responseObject));
                    }
                  }
                });
              }

            }
          }) {
						@Override
						public void onAuthExpired() {
              stopLoading();
						}
					};
					startLoading();
					// gameId is concatenated with an empty string to pass it as a String; the
					// other arguments are the current password, the new password and the user's
					// token.
					GameApi.getInstance().resetPassword(BaseInfo.gameId + "",
							primaryInput.getText().toString(), secondaryInput
									.getText().toString(),
							userProfile.userToken, authCheckListener);
				}
			}
		});
	}

	public void showEmailForm() {
		final Activity mActivity = ActivityTracker.getCurrentActivity();
		setTitle(mActivity.getString(com.elmetia.resource.Res.StringRes.email_title));
		primaryInput.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);

		// The explanatory text depends only on whether Tools.getSession returns non-null.
		if (Tools.getSession() != null) {
			messageView.setText(com.elmetia.resource.Res.StringRes.email_session_message);
		} else {
			messageView.setText(com.elmetia.resource.Res.StringRes.email_default_message);
		}

		primaryInput
				.setHint(mActivity.getString(com.elmetia.resource.Res.StringRes.email_hint));

		// With passwordFlag 0, a password field is shown and later required; any other value hides
		// it and sends no password.
		if (userProfile.passwordFlag == 0) {
			secondaryInput.setVisibility(View.VISIBLE);
			secondaryRow.setVisibility(View.VISIBLE);
			String passHint = mActivity
					.getString(com.elmetia.resource.Res.StringRes.email_password_hint);
			secondaryInput.setHint(passHint);
		}
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mActivity.getCurrentFocus() != null) {
					DialogUtil.hideSoftInput(primaryInput);
				}
				final String primaryText = primaryInput.getText().toString();
				final String secondaryText = secondaryInput.getText().toString();

				if (validateEmail(primaryText)) {
					// Remains null when passwordFlag is not 0, and is passed as such to
					// modifyProfile.
					String password = null;
					if (userProfile.passwordFlag == 0) {
						// secondaryInput is visible here, so validatePassword reports empty input
						// with the password_empty toast; returning sends no request.
						if (!validatePassword(secondaryText)) {
							return;
						}
						password = secondaryText;
					}

					// The copy carries the new email, so userProfile is unchanged if the request
					// fails.
					com.elmetia.data.UserModel um = userProfile.copy();
					um.email = primaryText;
					AuthCheckListener authCheckListener = new AuthCheckListener(EditUserProfilePage.this, new ResponseListener() {
            @Override
            public void onResponse(final Response responseObject) {
							if (!isClosed()) {
								stopLoading();
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (responseObject.isSuccess()) {
											com.elmetia.data.UserModel user = (com.elmetia.data.UserModel) responseObject
                          .parseResult();
											// Both email and passwordFlag are copied back from the
											// server's result before observers are notified.
											userProfile.email = user.email;
											userProfile.passwordFlag = user.passwordFlag;
											ChangeNotifier.getInstance().notifyEmpty();
											com.elmetia.tools.AppUtils.showToast(com.elmetia.resource.Res.StringRes.email_success);
                      dismissWithAnimation(AppContext.getContext(), null, null);
                    }else{
                      KTLog.e("YpEditUserProfilePage", "setValueAndEventEmail failed, errorCode = " + responseObject.getErrorCode());
                      String errorMessage = responseObject.getMessage();
                      int errorCode = responseObject.getErrorCode();
                      if (errorCode == 150105) {
                        if (!TextUtils.isEmpty(responseObject.getMessage())) {
                          long time = Long.parseLong(responseObject.getMessage());
                          Date date = new Date(time * 1000);
                          String until = com.kryptanium.util.DateUtil.formatDate(mActivity, date);
                          String temp = mActivity.getString(com.elmetia.resource.Res.StringRes.error_restricted_until);
                          errorMessage=String.format(temp, until);
                        } else {
                          errorMessage =mActivity.getString(com.elmetia.resource.Res.StringRes.error_restricted);
                        }
                      }
                      if (errorCode == 150214) {
                        errorMessage = mActivity.getString(com.elmetia.resource.Res.StringRes.password_error);
                      }
                      com.elmetia.tools.AppUtils.showToast(ErrorFormatter.format(responseObject));
                    }
                  }

                });

              }
            }
          }) {
						@Override
						public void onAuthExpired() {
              stopLoading();
            }
					};
					startLoading();
					// Sends the edited copy, the password from the optional field or null, and
					// null as the fourth argument.
					GameApi.getInstance().modifyProfile(BaseInfo.gameId + "",
							um, password, null, authCheckListener);
				}
			}
		});
	}

	public void showSetPasswordForm() {
		final Activity mActivity = ActivityTracker.getCurrentActivity();

		setTitle(mActivity.getString(com.elmetia.resource.Res.StringRes.set_password_title));
		primaryInput.setVisibility(View.VISIBLE);
		primaryInput.setHint(mActivity
				.getString(com.elmetia.resource.Res.StringRes.new_password_hint));
		// Same masking as the change-password form, because the only field here is the new
		// password.
		primaryInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mActivity.getCurrentFocus() != null) {
					DialogUtil.hideSoftInput(primaryInput);
				}
				final String primaryText = primaryInput.getText().toString();

				// secondaryInput stays hidden in this form, so validatePassword takes its else
				// branch and reports empty input with the length toast.
				if (validatePassword(primaryText)) {
					// The copy is sent unchanged; the new password travels as the third argument
					// to modifyProfile.
					com.elmetia.data.UserModel um = userProfile.copy();
					AuthCheckListener authCheckListener = new AuthCheckListener(EditUserProfilePage.this, new ResponseListener() {
            @Override
            public void onResponse(final Response responseObject) {
              if (!isClosed()) {
                stopLoading();
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if (responseObject.isSuccess()) {
                      com.elmetia.data.UserModel user = (com.elmetia.data.UserModel) responseObject.parseResult();
                      // Only passwordFlag is taken from the result, so the profile view can
                      // reflect that a password now exists.
                      userProfile.passwordFlag = user.passwordFlag;
                      ChangeNotifier.getInstance().notifyEmpty();
                      com.elmetia.tools.AppUtils.showToast(com.elmetia.resource.Res.StringRes.set_password_success);
                      dismissWithAnimation(AppContext.getContext(), null, null);
                    } else {
                      KTLog.e("YpEditUserProfilePage", "setValuePassword failed, errorCode = " + responseObject.getErrorCode());
                      String errorMessage = responseObject.getMessage();
                      int errorCode = responseObject.getErrorCode();
                      if (errorCode == 150105) {
                        if (!TextUtils.isEmpty(responseObject.getMessage())) {

                          long time = Long.parseLong(responseObject.getMessage());
                          Date date = new Date(time * 1000);
                          String until = com.kryptanium.util.DateUtil.formatDate(mActivity, date);
                          String temp = mActivity.getString(com.elmetia.resource.Res.StringRes.error_restricted_until);
                          errorMessage= String.format(temp, until);
                        } else {
                          errorMessage =mActivity.getString(com.elmetia.resource.Res.StringRes.error_restricted);
                        }
                      }
                      if (errorCode == 150214) {
                        errorMessage = mActivity.getString(com.elmetia.resource.Res.StringRes.password_error);
                      }
                      // This form shows errorMessage: ErrorFormatter's text when non-empty,
                      // otherwise the code-based text above. For example, an empty formatter
                      // result with code 150214 shows password_error, and with another code it
                      // shows the server's raw message.
                      String msg = ErrorFormatter.format(responseObject);
                      if (!TextUtils.isEmpty(msg)) {
                        errorMessage = msg;
                      } else if (errorCode == 150214) {
                        errorMessage = mActivity.getString(com.elmetia.resource.Res.StringRes.password_error);
                      }
                      com.elmetia.tools.AppUtils.showToast(errorMessage);
                    }
                  }
                });

              }
            }
          }) {
						@Override
						public void onAuthExpired() {
              stopLoading();
            }
					};
					startLoading();
					GameApi.getInstance().modifyProfile(BaseInfo.gameId + "", um,
							primaryInput.getText().toString(), null, authCheckListener);
				}
			}
		});
	}

	/**
	 * Dispatches on state: 0 calls showPasswordForm, 1 showNicknameForm, 2 showEmailForm and 3
	 * showSetPasswordForm.
	 */
	private void showForm() {
		if (state == 0) {
			showPasswordForm();
		} else if (state == 1) {
			showNicknameForm();
		} else if (state == 2) {
			showEmailForm();
		} else if (state == 3) {
			showSetPasswordForm();
		}
	}

	private boolean validateEmail(String email) {
		if (com.elmetia.tools.AppUtils.isEmpty(email)) {
			com.elmetia.tools.AppUtils.showToast(com.elmetia.resource.Res.StringRes.email_hint);
			return false;
		} else if (!email
				.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
			com.elmetia.tools.AppUtils.showToast(com.elmetia.resource.Res.StringRes.email_invalid);
			return false;
		}
		return true;
	}

	private boolean validateNickname(String nickname) {
		if (com.elmetia.tools.AppUtils.isEmpty(nickname)) {
			com.elmetia.tools.AppUtils.showToast(com.elmetia.resource.Res.StringRes.nickname_empty);
			return false;
		}
		return true;
	}

	private boolean validatePassword(String password) {
		Activity mActivity = ActivityTracker.getCurrentActivity();
		// When secondaryInput is visible (change-password form, or email form with passwordFlag
		// 0), empty input gets password_empty; otherwise null or empty input gets the length
		// message.
		if (secondaryInput != null && secondaryInput.getVisibility() != View.GONE) {
			if (TextUtils.isEmpty(password)) {
				com.elmetia.tools.AppUtils.showToast(com.elmetia.resource.Res.StringRes.password_empty);
				return false;
			}
		} else {
			if (password == null || password.length() < 1) {
				String temp = mActivity.getString(com.elmetia.resource.Res.StringRes.password_length_format);
				com.elmetia.tools.AppUtils.showToast(String.format(temp, 6, 18));
				return false;
			}
		}
		// Length is measured with Tools.getCharCount, not String.length. The allowed range is 6 to 18
		// inclusive.
		if (com.elmetia.tools.Tools.getCharCount(password) > 18
				|| com.elmetia.tools.Tools.getCharCount(password) < 6) {
			String temp = mActivity.getString(com.elmetia.resource.Res.StringRes.password_length_format);
			com.elmetia.tools.AppUtils.showToast(String.format(temp, 6, 18));
			return false;
		}
		// Accepts only ASCII letters, digits and underscore, so "abc-123" is rejected here even if
		// its length check passed.
		if (!password.matches("^[a-zA-Z0-9_]+$")) {
			com.elmetia.tools.AppUtils.showToast(com.elmetia.resource.Res.StringRes.password_invalid);
			return false;
		}
		return true;
	}

	/**
	 * Reads the current title bar info, replaces only the title text and writes it back, so other
	 * title bar settings are kept.
	 */
	private void setTitle(String title) {
		TitleBarInfo titleBarInfo = getTitleBarInfo();
		titleBarInfo.titleText = title;
		setTitleBarInfo(titleBarInfo);
	}

	@Override
	public void dismissWithAnimation(Context context, Animation inAnimation,
			Animation outAnimation) {
		// Every success path ends here, so the keyboard is hidden before the page goes away.
		DialogUtil.hideSoftInput(primaryInput);
		super.dismissWithAnimation(context, inAnimation, outAnimation);
	}
}
