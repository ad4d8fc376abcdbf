/*
 * Shows the signed-in user's avatar, nickname and QR code, all read from the shared
 * OtherConfApp.rcmdPojo, with a "more" menu that offers sharing or saving the code. onCreate fills
 * the views and wires every click to onClick, which toggles the menu, shares or saves. Both share
 * and save find the local QR image the same way: ADManager.generate turns the QR URL into a file
 * name inside the AppConfigure "image" directory. A guide value of 1 from OtherConfApp shows tip
 * overlays and blocks the back key; sharing sets it to -1, which ends both.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.share.ShareManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.data.TipInfo;
import com.jalderix.mobile.view.TipView;
import com.jalderix.yic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class QRCodeActivity extends BaseActivity {
    /**
     * viewMore is the pop-up menu panel and viewMoreBg the backdrop behind it; gone() and onClick
     * always show or hide them together.
     */
    private View viewMore, viewMoreBg;
    private ImageView qrcodeImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        qrcodeImageView = (ImageView) findViewById(R.id.ic_qr_code);
        setTitle(R.string.my_qr_code, R.drawable.ic_back, 0, this);
        ImageView ivPhoto = (ImageView) findViewById(R.id.ic_user_icon);
        TextView tv = (TextView) findViewById(R.id.tv_nikename);
        // With no account data, nothing is filled in and the views keep their layout defaults.
        if (OtherConfApp.rcmdPojo != null) {
            ImageLoader.getInstance().displayImage(OtherConfApp.rcmdPojo.head, ivPhoto);
            tv.setText(OtherConfApp.rcmdPojo.nickname);
            // An empty QR URL swaps the hint text and skips both the image load and the menu icon.
            if (TextUtils.isEmpty(OtherConfApp.rcmdPojo.qr_code)) {
                ((TextView) findViewById(R.id.tv_qrtip)).setText(R.string.qr_null);
            } else {
                findViewById(R.id.iv_title_right).setVisibility(View.VISIBLE);
                setTitle(R.string.my_qr_code, R.drawable.ic_back, R.drawable.ic_qrmore, this);
                // The QR image is cached on disk only, not in memory; an empty URI or a failed
                // load shows the default banner instead.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(false)
                        .showImageForEmptyUri(R.drawable.bg_default_banner) // image shown for an empty URI
                        .showImageOnFail(R.drawable.bg_default_banner) // image shown when loading fails
                        .build();
                ImageLoader.getInstance().displayImage(OtherConfApp.rcmdPojo.qr_code, qrcodeImageView, options);
            }
        }
        viewMore = findViewById(R.id.ll_qrmore);
        viewMoreBg = findViewById(R.id.view_qrmore);
        viewMoreBg.setOnClickListener(this);
        // The menu button gets its listener whether or not the QR branch above ran.
        findViewById(R.id.iv_title_right).setOnClickListener(this);
        findViewById(R.id.tv_shareqr).setOnClickListener(this);
        findViewById(R.id.tv_saveqr).setOnClickListener(this);
        // A guide value of 1 registers two tips, the share item then the menu button, and starts
        // the overlay at the menu-button tip.
        if (OtherConfApp.getGuide(this) == 1) {
            TipView tipView = (TipView) findViewById(R.id.tip_qrcode);
            tipView.addTipInfo(new TipInfo(findViewById(R.id.tv_shareqr), TipView.Page.ZQ_6, getString(R.string.tip_zq5), null));
            tipView.addTipInfo(new TipInfo(findViewById(R.id.iv_title_right), TipView.Page.ZQ_5, getString(R.string.tip_zq5), null));
            TipInfo tip = new TipInfo(findViewById(R.id.iv_title_right), TipView.Page.ZQ_5, getString(R.string.tip_zq5), null);
            tipView.init(tip);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:// back button
                finish();
                break;
            case R.id.iv_title_right:// more button
                // The menu button toggles: a visible menu is hidden with gone(), otherwise the
                // panel animates in and the backdrop appears.
                if (viewMore.getVisibility() == View.VISIBLE) {
                    gone();
                } else {
                    viewMore.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_show_rightup_leftdown));
                    viewMore.setVisibility(View.VISIBLE);
                    viewMoreBg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.view_qrmore:// background behind the more menu
                gone();
                break;
            case R.id.tv_shareqr:// share the QR code
                // Clearing the guide to -1 stops the tips on later visits and lets the back key
                // work again.
                OtherConfApp.saveGuide(this, -1);
                gone();
                // The invite text stays empty when there is no account data.
                String content = "";
                if (OtherConfApp.rcmdPojo != null) {
                    content = OtherConfApp.rcmdPojo.invite_msg;
                }
                String filename = ADManager.getInstance().generate(OtherConfApp.rcmdPojo.qr_code);
                String path = AppConfigure.getDir("image") + File.separator + filename;
                // The share uses the app name as title, the invite URL as link, the invite text
                // and the local image path.
                ShareManager.getInstance("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").share
                        (this, getString(R.string.app_name), OtherConfApp.rcmdPojo.invite_url, content, path, false);
                break;
            case R.id.tv_saveqr:// save the QR code
                gone();
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the more menu.
     */
    private void gone() {
        // The hide animation starts before the views are set to GONE.
        viewMore.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_hidden_leftdown_rightup));
        viewMore.setVisibility(View.GONE);
        viewMoreBg.setVisibility(View.GONE);
    }

    /**
     * Copies the cached QR code image into the camera folder.
     */
    private void save() {
        try {
            // The file name is fixed. An existing file is never overwritten, and the same toast is
            // shown either way. The target is created only once the cached image is open, and a
            // failure is shown.
            File fileOut = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/ycdh_qrcode.png");
            if (!fileOut.exists()) {
                String filename = ADManager.getInstance().generate(OtherConfApp.rcmdPojo.qr_code);
                String path = AppConfigure.getDir("image") + File.separator + filename;
                File file = new File(path);
                FileInputStream is = new FileInputStream(file);
                fileOut.getParentFile().mkdirs();
                fileOut.createNewFile();
                FileOutputStream out = new FileOutputStream(fileOut);
                // The copy runs in 1 KB chunks until read returns -1; a 2500-byte image is written
                // as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                out.close();
                is.close();

                showToast(R.string.info_savetip);
                // Only a freshly copied file is announced to the media scanner, so the gallery can
                // list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileOut));
                sendBroadcast(intent);
            }  else {
                showToast(R.string.info_savetip);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.info_savefail);
        }
    }

    @Override
    public void onBackPressed() {
        // While the guide is 1, the back key does nothing. Otherwise an open share board is closed
        // first, and only a second press leaves the screen.
        if (OtherConfApp.getGuide(this) != 1) {
            if (ShareManager.dismissShareBoard()) {
                return;
            }
            super.onBackPressed();
        }
    }
}
