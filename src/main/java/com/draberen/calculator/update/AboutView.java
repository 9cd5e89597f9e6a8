/*
 * Shows an about panel inflated from a ViewStub on first use, with version text, an update button,
 * a support email link and a share page. showAbout and hideAbout slide the panel and fade a dimmed
 * background. The share button scans which of a fixed set of share targets accept an image send
 * intent and sets active or inactive icons; only active entries get the listener that sends an
 * image copied from assets to external storage. The update button's enabled state follows the
 * need-update flag in UpdateSharedPreference through a listener that detach clears.
 */
package com.draberen.calculator.update;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.draberen.calculator.DebugLog;
import com.draberen.calculator.R;
import com.draberen.calculator.update.UpdateSharedPreference.OnUpdateChangeListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class AboutView {

    /**
     * Directory on external storage that holds the shared image; checkShareImage creates it on
     * demand.
     */
    public static final String SHARE_DIR = Environment.getExternalStorageDirectory().getPath() + "/smartisan/calculator/";
    public static final String SHARE_IMAGE = SHARE_DIR + "smartisan_calculator.png";
    /**
     * Earlier image name; checkShareImage deletes this file on every call if it exists.
     */
    public static final String OLD_SHARE_IMAGE = SHARE_DIR + "share_image_1214.png";

    /**
     * Asset name copied into SHARE_IMAGE when that file is missing.
     */
    public static final String READ_SHARE_ASSET = "share_image.png";
    private Activity mActivity;

    private View layoutInfo;
    private View layoutShare;
    private View aboutBg;
    private View aboutView;
    private View btnShare;
    private View btnClose;
    private View btnUpdate;

    private TextView mEmail;
    private TextView mVersion;

    /**
     * Id of the ViewStub that the first showAbout call inflates.
     */
    private int stubId;

    public AboutView(Activity activity, int stubId) {
        this.mActivity = activity;
        this.stubId = stubId;
    }

    // Share targets, in the same order as shareViews, shareIcons and shareIconsInactive
    private ComponentName names[] = {
            new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity"),
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
            new ComponentName("com.twitter.android", "com.twitter.applib.PostActivity"),
            new ComponentName("com.qzone", "com.qzone.ui.operation.QZonePublishMoodActivity"),
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"),
            new ComponentName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler"), };

    // Whether each share target can handle the share intent
    private boolean[] active = new boolean[6];

    /**
     * Top drawables for active targets, indexed like names.
     */
    private int[] shareIcons = new int[] {
        R.drawable.weibo, R.drawable.wx,
        R.drawable.twitter, R.drawable.qzone, R.drawable.pyq,
        R.drawable.fb};

    /**
     * Drawables used when activeComponent finds no matching handler for that index.
     */
    private int[] shareIconsInactive = new int[] {
        R.drawable.weibo_invail, R.drawable.wx_invail,
        R.drawable.twitter_invail, R.drawable.qzone_invail,
        R.drawable.pyq_invail, R.drawable.fb_invail};

    /**
     * Attached only to share entries that activeComponent marked active. It builds an ACTION_SEND
     * intent carrying the image Uri from checkShareImage, plus the share message as both text and
     * title, and then pins it to the component whose index matches the clicked view.
     */
    OnClickListener shareClickListener = new OnClickListener() {
        public void onClick(View v) {
            Uri imageUri = checkShareImage();
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("image/*");
            it.putExtra(Intent.EXTRA_STREAM, imageUri);
            String shareMessage = mActivity.getString(R.string.share_msg);
            it.putExtra(Intent.EXTRA_TEXT, shareMessage);
            it.putExtra(Intent.EXTRA_TITLE, shareMessage);
            switch (v.getId()) {
                case R.id.share_weibo:
                    it.setComponent(names[0]);
                    break;
                case R.id.share_weixin:
                    it.setComponent(names[1]);
                    break;
                case R.id.share_twitter:
                    it.setComponent(names[2]);
                    break;
                case R.id.share_qzone:
                    it.setComponent(names[3]);
                    break;
                case R.id.share_weixin_timeline:
                    it.setComponent(names[4]);
                    break;
                case R.id.share_facebook:
                    it.setComponent(names[5]);
                    break;
                // Any other view id leaves the intent without a component, so it resolves
                // implicitly.
                default:
                    break;
            }
            // Caught so that a target removed after the scan, or one that fails to start, doesn't
            // crash the activity.
            try {
                mActivity.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Six share entries filled by initAboutLayout; index i shows names[i], so all four arrays must
     * keep the same order and length.
     */
    private TextView[] shareViews;

    public void showAbout() {
        // aboutBg is null until inflation, so this inflates only on the first call.
        if (aboutBg == null) {
            initAboutLayout(stubId);
        }
        // Posted so the panel has been laid out and getBottom returns its real position before it
        // is used as the start offset.
        aboutView.post(new Runnable() {
            @Override
            public void run() {
                TimeInterpolator interpolator = new DecelerateInterpolator();
                aboutBg.setAlpha(0f);
                aboutBg.setVisibility(View.VISIBLE);
                // Dims to 60 percent rather than fully opaque, over 300 ms.
                aboutBg.animate().setInterpolator(interpolator).setDuration(300).alpha(0.6f);
                // Background taps are ignored while the panel slides in, so a tap can't start
                // hideAbout mid-animation; clickability returns on end or cancel.
                aboutBg.setClickable(false);
                // Starts the panel pushed down by its bottom coordinate and animates back to 0;
                // for example, a bottom of 1200 gives translationY 1200.
                aboutView.setTranslationY(aboutView.getBottom());
                aboutView.setVisibility(View.VISIBLE);
                aboutView.animate().setDuration(300).setInterpolator(new DecelerateInterpolator()).translationY(0)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                aboutBg.setClickable(true);
                                aboutView.setFocusable(true);
                                aboutView.setClickable(true);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                aboutBg.setClickable(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
            }
        });
    }

    /**
     * Reverses showAbout; needs a prior showAbout, since aboutView is only assigned during
     * inflation.
     */
    public void hideAbout() {
        aboutView.post(new Runnable() {
            @Override
            public void run() {
                TimeInterpolator interpolator = new DecelerateInterpolator();
                aboutBg.animate().setDuration(300).setInterpolator(interpolator).alpha(0);
                aboutView.setVisibility(View.VISIBLE);
                // Slides the panel down by its own bottom coordinate, the same offset showAbout
                // started from.
                aboutView.animate().setDuration(300).setInterpolator(interpolator).translationY(aboutView.getBottom())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                aboutBg.setClickable(true);
                                aboutView.setVisibility(View.GONE);
                                aboutBg.setVisibility(View.GONE);
                                // After a full hide the info page is restored and the share page
                                // hidden, so the next show opens on info; a cancelled hide skips
                                // this reset.
                                if (layoutInfo != null && layoutShare != null) {
                                    layoutInfo.setAlpha(1);
                                    layoutInfo.setVisibility(View.VISIBLE);
                                    layoutShare.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                aboutBg.setClickable(true);
                                aboutView.setVisibility(View.GONE);
                                aboutBg.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            }
        });
    }

    /**
     * Does nothing when no ViewStub with this id is found, which leaves every view field null.
     */
    private void initAboutLayout(int id) {
        ViewStub stub = mActivity.findViewById(id);
        if (stub != null) {
            View vs = stub.inflate();
            layoutInfo = vs.findViewById(R.id.layout_info);
            layoutShare = vs.findViewById(R.id.layout_share);
            aboutBg = vs.findViewById(R.id.about_frame);
            btnUpdate = vs.findViewById(R.id.update);
            mVersion = vs.findViewById(R.id.tv_version);
            // A char plus a String concatenates, so a version name of 2.1 shows as V2.1.
            mVersion.setText('V' + UpdateUtils.getVersionName(mActivity));

            // One listener shared by the dim background and the close button.
            OnClickListener hideListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideAbout();
                }
            };
            aboutBg.setOnClickListener(hideListener);
            aboutView = vs.findViewById(R.id.about);
            btnClose = vs.findViewById(R.id.close);
            btnClose.setOnClickListener(hideListener);

            btnShare = vs.findViewById(R.id.share);
            btnShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rescans installed handlers each time the share page opens, so icons reflect
                    // apps installed or removed since the last scan.
                    activeComponent();
                    // The info page fades to alpha 0 but stays visible; hideAbout restores its
                    // alpha.
                    layoutInfo.animate().setDuration(300).alpha(0f);
                    layoutShare.setAlpha(0);
                    layoutShare.setVisibility(View.VISIBLE);
                    layoutShare.animate().setDuration(300).alpha(1);
                }
            });

            // Keeps the update button's enabled state in step with the stored need-update flag;
            // detach clears this listener.
            UpdateSharedPreference.getInstance().setOnUpdateChangeListener(new OnUpdateChangeListener() {
                @Override
                public void onUpdateChange(boolean update) {
                    btnUpdate.setEnabled(update);
                }
            });
            // Sets the initial state, since the listener fires only on later changes.
            btnUpdate.setEnabled(UpdateSharedPreference.getInstance().needUpdate());
            btnUpdate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the download only when ClickUtil.isFastClick returns false.
                    if (!ClickUtil.isFastClick()) {
                        UpdateTask.download(mActivity);
                    }
                }
            });

            mEmail = vs.findViewById(R.id.tv_email);
            mEmail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Builds a mailto: Uri from the support_email string. If no app handles
                        // it, startActivity throws, and the error is logged instead of crashing.
                        String uri = "mailto:" + mActivity.getString(R.string.support_email);
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                        mActivity.startActivity(emailIntent);
                    } catch (Exception e) {
                        DebugLog.log("AboutView", "send email", e);
                    }
                }
            });

            // Order here must match names, shareIcons and shareIconsInactive.
            shareViews = new TextView[6];

            shareViews[0] = vs.findViewById(R.id.share_weibo);
            shareViews[1] = vs.findViewById(R.id.share_weixin);
            shareViews[2] = vs.findViewById(R.id.share_twitter);
            shareViews[3] = vs.findViewById(R.id.share_qzone);
            shareViews[4] = vs.findViewById(R.id.share_weixin_timeline);
            shareViews[5] = vs.findViewById(R.id.share_facebook);
        }
    }

    /**
     * Marks which share targets are installed and updates each entry's icon and click handling to
     * match.
     */
    private void activeComponent() {
        // Clears flags from the previous scan so that uninstalled targets turn inactive.
        Arrays.fill(active, false);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Lists every activity that accepts an image ACTION_SEND, the same action and type the
        // share intent uses.
        List<ResolveInfo> resInfo = mActivity.getPackageManager().queryIntentActivities(intent, 0);
        if (resInfo != null && resInfo.size() > 0) {
            for (int i = 0, size = resInfo.size(); i < size; i++) {
                ResolveInfo ri = resInfo.get(i);
                ActivityInfo info = ri.activityInfo;
                for (int j = 0; j < names.length; j++) {
                    // A target that has matched is not compared again. Both package and class must
                    // match, so a package without that exact activity stays inactive.
                    if (!active[j]) {
                        if (info.packageName.equals(names[j].getPackageName())
                                && info.name.equals(names[j].getClassName())) {
                            active[j] = true;
                        }
                    }
                }
            }
        }
        for (int i = 0, size = names.length; i < size; i++) {
            if (active[i]) {
                shareViews[i].setCompoundDrawablesWithIntrinsicBounds(0, shareIcons[i], 0, 0);
                shareViews[i].setOnClickListener(shareClickListener);
            } else {
                shareViews[i].setCompoundDrawablesWithIntrinsicBounds(0, shareIconsInactive[i], 0, 0);
                // With the listener removed, tapping an inactive entry does nothing.
                shareViews[i].setOnClickListener(null);
            }
        }
    }

    /**
     * Returns a file Uri for the shared image, copying it from assets only when the file doesn't
     * already exist.
     */
    public Uri checkShareImage() {
        File oldFile = new File(OLD_SHARE_IMAGE);
        if (oldFile != null && oldFile.exists()) {
            oldFile.delete();
        }
        File file = new File(SHARE_IMAGE);
        if (!file.exists()) {
            InputStream input = null;
            BufferedOutputStream bos = null;
            try {
                // Parent directories are created first; mkdirs returns false if they already
                // exist.
                new File(SHARE_DIR).mkdirs();
                file.createNewFile();
                bos = new BufferedOutputStream(new FileOutputStream(file));
                input = mActivity.getAssets().open(READ_SHARE_ASSET);
                int length;
                byte[] cache = new byte[1024];
                // read returns -1 at the end of the asset, which ends the loop; each pass writes
                // up to 1024 bytes.
                while ((length = input.read(cache)) > 0) {
                    bos.write(cache, 0, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy deletes the partial file, so the next call retries instead of
                // reusing a truncated image.
                file.delete();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Returned even when the copy failed, in which case the Uri names a file that doesn't
        // exist.
        return Uri.fromFile(file);
    }

    /**
     * Returns false before inflation, since aboutView is null until then.
     */
    public boolean isShown() {
        return (aboutView != null && aboutView.getVisibility() == View.VISIBLE);
    }

    /**
     * Drops the activity reference and unregisters from the preference singleton, which would
     * otherwise keep a reference to this view's update button.
     */
    public void detach() {
        mActivity = null;
        UpdateSharedPreference.getInstance().setOnUpdateChangeListener(null);
    }
}
