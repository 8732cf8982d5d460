/*
 * Runs the app's promotion features: a rating prompt that links to the market page, a one-shot
 * alarm at hour 22 that broadcasts to OperationPushExecutor, and lookups of push messages and
 * recommended apps from Bmob tables. Recommendations move through a fixed order: loadRecommend
 * picks one and keeps it in the singleton, prepareRecommend downloads its images into the cache
 * directory, isRecommendPrepared checks for those files, and showRecommend builds a dialog from
 * them. The methods share the "config" SharedPreferences (install time per version code, pushed
 * ids) and the cache file names built from a recommendation's objectId. The Bmob queries run
 * synchronously on the calling thread.
 */
package com.calbevex.simpletools.common.logic;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.BmobException;
import cn.bmob.BmobFile;
import cn.bmob.BmobObject;
import cn.bmob.BmobQuery;

import com.calbevex.simpletools.common.OperationPushExecutor;
import com.calbevex.simpletools.memoryoptimize.R;
import com.calbevex.simpletools.common.bean.PushInfo;
import com.calbevex.simpletools.common.bean.Recommend;
import com.calbevex.simpletools.common.exception.ServerErrorException;
import com.calbevex.simpletools.common.ui.DialogPlus;
import com.calbevex.simpletools.common.ui.Toast;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.PackageUtils;
import com.calbevex.simpletools.common.utils.StringUtils;
import com.calbevex.simpletools.common.utils.UrlConnectionUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class OperatingLogic {
    
    /**
     * Holds the shared instance that getInstance creates; being public, it can also be read or
     * replaced directly.
     */
    public static OperatingLogic instance;
    
    /**
     * Most recent result of loadRecommend, or null when that search found nothing; read back
     * through getRecommend.
     */
    private Recommend recommend;
    
    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static OperatingLogic getInstance() {
        if (instance == null) {
            instance = new OperatingLogic();
        }
        return instance;
    }

    /**
     * Shows a rating prompt built from resource ids for icon, title and message. The rate label
     * sits on the negative button and not-now on the positive one, so choosing rate arrives in the
     * listener as BUTTON_NEGATIVE.
     */
    public void showRateDialog(final Activity activity, int icon, int title, int message) {
        DialogPlus.Builder builder = new DialogPlus.Builder(activity);
        builder.setIcon(icon);
        builder.setTitle(title);
        builder.setMessage(message);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Marks the app as rated before launching the market page, so the flag is
                    // stored even when the launch then fails for lack of a market client.
                    try {
                        AndroidUtils.setRated(activity.getApplicationContext(), true);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(
                                Uri.parse(  "market://details?id=" + activity.getPackageName()));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The toast layout and message are looked up by name in the activity's
                        // package at runtime rather than through R constants.
                        Toast.show(activity.getApplicationContext(), activity
                                .getResources()
                                .getIdentifier(
                                        "toast_text_base", 
                                "layout",
                                activity.getComponentName().getPackageName()),
                                activity.getString(activity.getResources()
                                .getIdentifier("error_no_market_client", "string",
                                activity.getComponentName().getPackageName())));
                    }
                }
                // Runs for every button, so the dialog closes whichever option was chosen.
                dialog.dismiss();
            }
        };
        builder.setNegativeButton(R.string.rate, listener);
        builder.setPositiveButton(R.string.not_now, listener);
        builder.create().show();
    }
    
    /**
     * Only the hour is changed, so minutes and seconds keep their current values. Example: called
     * at 21:40:15 the alarm is set for 22:40:15 today; called at 22:05:00 or later the computed
     * time is not in the future and nothing is scheduled, with no roll-over to the next day.
     */
    public static void registerPushBroadcast(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        Intent intent = new Intent(context, OperationPushExecutor.class);
        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated calls reuse the same
        // PendingIntent, so a new alarm replaces the previous one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                84794, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        long time = calendar.getTimeInMillis();
        if (time > System.currentTimeMillis()) {
            // RTC does not wake the device; if it is asleep at that time, the broadcast arrives
            // when it next wakes.
            alarmManager.set(AlarmManager.RTC, time, pendingIntent);
        }
    }
    
    /**
     * Maps the first t_push row matching this package and channel to a PushInfo; returns null when
     * no row matches or the query throws BmobException.
     */
    public PushInfo getPushInfo(Context context) {
        String packageName = PushInfo.getPackageName(context.getPackageName());
        System.out.println("----------getPushInfo----------");
        try {
            BmobQuery query = new BmobQuery("t_push");
            query.whereEqualTo("package_name", packageName);
            query.whereEqualTo("channel", ADUtils.getChannel(context));
            ArrayList<BmobObject> objects = query.find();
            if (objects != null && objects.size() > 0) {
                System.out.println("----------2----------");
                BmobObject object = objects.get(0);
                PushInfo pushInfo = new PushInfo();
                pushInfo.objectId = object.getObjectId();
                // Chinese locales get the c_ title and text, every other language the e_ ones.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    pushInfo.title = object.getString("c_title");
                    pushInfo.text = object.getString("c_text");
                } else {
                    pushInfo.title = object.getString("e_title");
                    pushInfo.text = object.getString("e_text");
                }
                pushInfo.action = object.getInt("action");
                pushInfo.data = object.getString("data");
                try {
                    // createdAt is parsed as local time in the yyyy-MM-dd HH:mm:ss pattern; if
                    // parsing fails, time is not assigned and the PushInfo is still returned.
                    String createdAt = object.getCreatedAt();
                    System.out.println("createdAt=" + createdAt);
                    SimpleDateFormat dateFormatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date = dateFormatter.parse(createdAt);
                    pushInfo.time = date.getTime();
                    System.out.println("time=" + date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return pushInfo;
            }
        } catch (BmobException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * A push is available only if its time is non-zero, less than one day has passed since it, and
     * its objectId is not recorded under pushed_object_ids. Example: created at 10:00, it passes
     * until 10:00 the next day and fails afterwards.
     */
    public static boolean isPushInfoAvailable(Context context, PushInfo pushInfo) {
        boolean available = false;
        if (pushInfo != null && pushInfo.time != 0 && pushInfo.time + 
                AlarmManager.INTERVAL_DAY > System.currentTimeMillis()) {
            SharedPreferences sp = context.getSharedPreferences("config", 
                    Context.MODE_PRIVATE);
            String pushedObjectIds = sp.getString("pushed_object_ids", "");
            // The recorded ids form one string checked with contains, so this is a substring
            // match: the id counts as pushed if it appears anywhere in that string.
            if (!pushedObjectIds.contains(pushInfo.objectId)) {
                available = true;
            }
        } else {
            available = false;
        }
        return available;
    }
    
    /**
     * The first call for the current versionCode stores the current time under
     * install_time_<versionCode> and returns false; later calls return true once more than 24
     * hours have passed. Example: versionCode 12 uses key install_time_12, so installing version
     * 13 starts a new day-long wait.
     */
    public boolean isOperatingAvailable(Context context) {
        boolean available = false;

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        PackageInfo packageInfo = PackageUtils.getPackageInfo(context);
        String key = "install_time_" + packageInfo.versionCode;

        long installTimeMills = sharedPreferences.getLong(key, 0);
        if (installTimeMills == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, System.currentTimeMillis());
            editor.commit();
        } else if (System.currentTimeMillis() > installTimeMills + AlarmManager.INTERVAL_DAY) {
            available = true;
        }

        return available;
    }
    
    /**
     * Uses the same key and rule as isOperatingAvailable, so whichever of the two runs first
     * records the time and both then give the same answer.
     */
    public boolean isKuzhaiAvailable(Context context) {
        boolean available = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        PackageInfo packageInfo = PackageUtils.getPackageInfo(context);
        String key = "install_time_" + packageInfo.versionCode;

        long installTimeMills = sharedPreferences.getLong(key, 0);
        if (installTimeMills == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, System.currentTimeMillis());
            editor.commit();
        } else if (System.currentTimeMillis() > installTimeMills + AlarmManager.INTERVAL_DAY) {
            available = true;
        }

        return available;
    }
    
    /**
     * Builds a Recommend from a random weight-10 t_recommend row whose app is not installed and
     * stores it with setRecommend. The result is null when no row qualifies or the query fails,
     * and that null also replaces any earlier recommendation.
     */
    public Recommend loadRecommend(Context context) {
        Recommend recommend = null;

        BmobQuery query = new BmobQuery("t_recommend");
        query.whereEqualTo("weight", 10);
        try {
            ArrayList<BmobObject> objects = query.find();
            if (objects != null && objects.size() > 0) {
                // Shuffling makes the first not-installed row, and so the chosen app, vary between
                // calls.
                Collections.shuffle(objects);
                PackageManager packageManager = context.getPackageManager();
                for ( int i = 0; i < objects.size(); i++) {
                    BmobObject object = objects.get(i);
                    String channel = ADUtils.getChannel(context);
                    String packageName = "";
                    // The gm channel reads package_name, other channels read package_name_new; the
                    // chosen name is used both for the installed check and later for the market
                    // link.
                    if (channel.equals("gm")) {
                        packageName = object.getString("package_name");
                    } else {
                        packageName = object.getString("package_name_new");
                    }
                    try {
                        ApplicationInfo appinfo = packageManager
                                .getApplicationInfo(packageName, 0);
                        // An installed app is skipped; NameNotFoundException means it is absent,
                        // and execution falls through to build a recommendation from this row.
                        if (appinfo != null) {
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String objectId = object.getObjectId();
                    String cName = object.getString("c_name");
                    String eName = object.getString("e_name");
                    String cDesc = object.getString("c_desc");
                    String eDesc = object.getString("e_desc");
                    String iconUrl = null;
                    try {
                        BmobFile iconFile = object.getBmobFile("icon");
                        if (iconFile != null) {
                            iconUrl = iconFile.getFileNameUrl();
                            // When a file URL begins with the text null, every occurrence of null
                            // in it is replaced by the Bmob file host. Any exception while reading
                            // a file field leaves that URL null.
                            if (iconUrl.startsWith("null")) {
                                iconUrl = iconUrl.replace("null", "http://file.bmob.cn");
                            }
                        }
                    } catch (Exception e) {
                    }
                    String publicizeUrl = null;
                    try {
                        BmobFile publicizeFile = object.getBmobFile("publicize");
                        if (publicizeFile != null) {
                            publicizeUrl = publicizeFile.getFileNameUrl();
                            if (publicizeUrl.startsWith("null")) {
                                publicizeUrl = publicizeUrl.replace("null",
                                        "http://file.bmob.cn");
                            }
                        }
                    } catch (Exception e) {
                    }
                    String apkUrl = null;
                    try {
                        BmobFile apkFile = object.getBmobFile("apk");
                        if (apkFile != null) {
                            apkUrl = apkFile.getFileNameUrl();
                            if (apkUrl.startsWith("null")) {
                                apkUrl = apkUrl.replace("null", "http://file.bmob.cn");
                            }
                        }
                    } catch (Exception e) {
                    }
                    recommend = new Recommend();
                    recommend.objectId = objectId;
                    recommend.packageName = packageName;
                    // The name and description are chosen by language the same way as in
                    // getPushInfo.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                        recommend.description = cDesc;
                        recommend.name = cName;
                    } else {
                        recommend.description = eDesc;
                        recommend.name = eName;
                    }
                    recommend.iconUrl = iconUrl;
                    recommend.publicizeUrl = publicizeUrl;
                    recommend.apkUrl = apkUrl;
                    
                    System.out.println(recommend.packageName);
                    System.out.println(recommend.name);
                    System.out.println(recommend.description);
                    System.out.println(recommend.iconUrl);
                    System.out.println(recommend.publicizeUrl);
                    // Stops at the first row that reaches this point, so at most one
                    // recommendation is built per call.
                    break;
                }
            }
        } catch (BmobException e) {
            e.printStackTrace();
        }
        setRecommend(recommend);
        return recommend;
    }
    
    /**
     * Saves the icon and promotional image in the cache directory as <objectId>_r_icon.jpg and
     * <objectId>_r_pub.jpg, skipping any file that already exists and is readable. recommend must
     * not be null. Each image has its own try block, so a failed icon download does not stop the
     * second image.
     */
    public void prepareRecommend(Context context, Recommend recommend) {
        String iconUrl = recommend.iconUrl;
        String publicizeUrl = recommend.publicizeUrl;
        String cacheRootPath = context.getCacheDir().getAbsolutePath() + "/";
        try {
            if (!StringUtils.isNull(iconUrl)) {
                String cacheFilePath = cacheRootPath + recommend.objectId + "_r_icon.jpg";
                File cacheFile = new File(cacheFilePath);
                if (!cacheFile.exists() || !cacheFile.canRead()) {
                    String tmpFilePath = cacheRootPath + recommend.objectId + "_r_icon.jpg.tmp";
                    // The download goes to a .tmp file and is renamed only once it exists, so a
                    // partial download never appears under the final name that isRecommendPrepared
                    // and showRecommend use. Example: objectId abc writes abc_r_icon.jpg.tmp, then
                    // renames it to abc_r_icon.jpg.
                    File tmpFile = UrlConnectionUtils.requestGet2File(iconUrl, tmpFilePath);
                    if (tmpFile != null && tmpFile.exists()) {
                        tmpFile.renameTo(cacheFile);
                    }
                }
            }
        } catch ( IOException e) {
            e.printStackTrace();
        } catch ( ServerErrorException e) {
            e.printStackTrace();
        }
        try {
            // When StringUtils.isNull reports the URL as missing, no picture is fetched, so
            // isRecommendPrepared stays false for this recommendation.
            if (!StringUtils.isNull(publicizeUrl)) {
                String cacheFilePath = cacheRootPath + recommend.objectId + "_r_pub.jpg";
                File cacheFile = new File(cacheFilePath);
                if (!cacheFile.exists() || !cacheFile.canRead()) {
                    String tmpFilePath = cacheRootPath + recommend.objectId + "_r_pub.jpg.tmp";
                    File tmpFile = UrlConnectionUtils.requestGet2File(publicizeUrl,
                            tmpFilePath);
                    if (tmpFile != null && tmpFile.exists()) {
                        tmpFile.renameTo(cacheFile);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * True only when both cached files, named as in prepareRecommend, exist; a null recommend
     * gives false. Readability is not checked here.
     */
    public boolean isRecommendPrepared(Context context, Recommend recommend) {
        boolean prepared = false;
        if (recommend != null) {
            String cacheRootPath = context.getCacheDir().getAbsolutePath() + "/";
            String iconPath = cacheRootPath + recommend.objectId + "_r_icon.jpg";
            String picPath = cacheRootPath + recommend.objectId + "_r_pub.jpg";

            File iconFile = new File(iconPath);
            File picFile = new File(picPath);
            if (iconFile.exists() && picFile.exists()) {
                prepared = true;
            }
        }
        return prepared;
    }
    
    /**
     * Builds the dialog from the files cached by prepareRecommend, so it is meant to follow a true
     * isRecommendPrepared; recommend must not be null.
     */
    public void showRecommend(final Activity activity, final Recommend recommend) {

        String cacheRootPath = activity.getCacheDir().getAbsolutePath() + "/";
        String iconPath = cacheRootPath + recommend.objectId + "_r_icon.jpg";
        String picPath = cacheRootPath + recommend.objectId + "_r_pub.jpg";

        DialogPlus.Builder builder = new DialogPlus.Builder(activity);
        builder.setTitle(R.string.free_for_you);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The exit button closes the dialog and finishes the activity; the close button
                // only closes the dialog.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    dialog.dismiss();
                    activity.finish();
                } else {
                    dialog.dismiss();
                }
            }
        };
        builder.setPositiveButton(R.string.exit, listener);
        builder.setNegativeButton(R.string.close, listener);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View contentView = layoutInflater.inflate(R.layout.dialog_recommend, null);
        // The promotional picture becomes the background of lay_dialog and the icon fills iv_icon;
        // decodeFile returns null for a missing or undecodable file.
        Bitmap bm = BitmapFactory.decodeFile(picPath);
        BitmapDrawable bd = new BitmapDrawable(bm);
        contentView.findViewById(R.id.lay_dialog).setBackgroundDrawable(bd);

        bm = BitmapFactory.decodeFile(iconPath);
        bd = new BitmapDrawable(bm);
        ImageView icon = contentView.findViewById(R.id.iv_icon);
        icon.setImageDrawable(bd);

        TextView name = contentView.findViewById(R.id.tv_name);
        name.setText(recommend.name);

        TextView desc = contentView.findViewById(R.id.tv_desc);
        desc.setText(recommend.description);

        contentView.findViewById(R.id.btn_download).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records a recommend analytics event before trying to open the market
                        // page.
                        MobclickAgent.onEvent(activity, "recommend");
                        String channel = ADUtils.getChannel(v.getContext());
                        try {
                            // The gm channel pins the market intent to the Play Store package;
                            // other channels let the system pick any handler of market links. Any
                            // failure to start it, such as no handler, shows the no-market toast.
                            if (channel.equalsIgnoreCase("gm")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(
                                        "market://details?id=" +
                                                recommend.packageName));
                                intent.setPackage("com.android.vending");
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(
                                        "market://details?id=" +
                                                recommend.packageName));
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            Toast.show(activity, 
                                    R.layout.toast_text_base, 
                                    activity.getString(R.string.error_no_market_client));
                        }
                    }
                });
        builder.setContentView(contentView);

        final DialogPlus dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                System.out.println("action=" + event.getAction());
                boolean result = false;
                // Back on key-down closes the dialog and also finishes the activity, like the exit
                // button; returning true consumes it, while key-up and other keys return false and
                // keep default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    activity.finish();
                    result = true;
                }
                return result;
            }
        });
        dialog.show();
    }

    /**
     * Returns the value last stored by loadRecommend or setRecommend, and null before either has
     * run.
     */
    public Recommend getRecommend() {
        return recommend;
    }

    public void setRecommend(Recommend recommend) {
        this.recommend = recommend;
    }
    
}
