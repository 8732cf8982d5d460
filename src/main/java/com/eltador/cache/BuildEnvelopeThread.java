/*
 * Builds one data envelope on its own thread and appends it to a file on disk. run checks the
 * entity, gets a header object from buildHeader and merges the body's keys beside it. It then
 * enforces a 2 MB limit on the JSON and a 100 KB limit on the encoded envelope, and appends the
 * bytes to dirPath/fileName. Results reach the entity's listener as a code: 0 saved, 1 missing
 * parameter, 2 JSON too big, 3 no envelope, 4 envelope too big, 5 file error. The device header is
 * cached in a static string shared by all threads, and the static fileLock's write lock keeps
 * appends apart from SendEnvelopeManager's reads.
 */
package com.eltador.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

import com.calvetec.ChannelInfo;
import com.sdk.common.util.internal.DebugLog;
import com.sdk.common.util.internal.DeviceInfo;

public class BuildEnvelopeThread extends Thread {

	/**
	 * JSON text of the device part of the header, set once a full build succeeds and reused by
	 * later builds; channel and appkey are not stored in it.
	 */
	private static String cachedHeader = null;
	private BuildEnvelopeEntity entity;
	private Context context;
	/**
	 * The write lock is taken here while appending, and SendEnvelopeManager's sender thread takes
	 * the read lock while reading a file, so in this process a read never overlaps an append.
	 */
	public static ReadWriteLock fileLock = new ReentrantReadWriteLock();

	/**
	 * Keeps the application context rather than the one passed in; a null context stays null and
	 * makes run report code 1.
	 */
	public BuildEnvelopeThread(Context context, BuildEnvelopeEntity entity) {
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		this.entity = entity;
	}

	/**
	 * Returns {"header": {...}} or null. The first successful call collects device, app, locale
	 * and network fields and caches them as text; later calls parse that text instead. channel and
	 * appkey are added on every call, after caching. Any exception, such as a version code that is
	 * not an integer, is swallowed and yields null, which run turns into code 3.
	 */
	private synchronized JSONObject buildHeader(Context context) {

		JSONObject retDataObj = null;
		try {
			JSONObject header = null;
			if (!TextUtils.isEmpty(cachedHeader)) {
				try {
					header = new JSONObject(cachedHeader);
				} catch (Exception e) {
				}
			} else {
				header = new JSONObject();
				header.put("app_signature", DeviceInfo.getAppSignature(context));
				header.put("app_sig_sha1", DeviceInfo.getAppSignatureSha1(context));
				header.put("app_sig_sha", DeviceInfo.getAppSignatureSha(context));
				header.put("app_version", DeviceInfo.getAppVersionName(context));
				header.put("version_code", Integer.parseInt(DeviceInfo.getAppVersionCode(context)));
				header.put("idmd5", DeviceInfo.getIdMd5(context));
				header.put("cpu", DeviceInfo.getCpu());
				String mccmnc = DeviceInfo.getMccMnc(context);
				// An empty MCC/MNC is still written, as an empty string, unlike the optional
				// fields below that are left out when empty.
				if (!TextUtils.isEmpty(mccmnc)) {
					header.put("mccmnc", mccmnc);
				} else {
					header.put("mccmnc", "");
				}

				String subOsName = DeviceInfo.getSubOsName(context);
				if (!TextUtils.isEmpty(subOsName)) {
					header.put("sub_os_name", subOsName);
				}
				String subOsVersion = DeviceInfo.getSubOsVersion(context);
				if (!TextUtils.isEmpty(subOsVersion)) {
					header.put("sub_os_version", subOsVersion);
				}

				String deviceType = DeviceInfo.getDeviceType(context);
				if (!TextUtils.isEmpty(deviceType)) {
					header.put("device_type", deviceType);
				}
				header.put("package_name", DeviceInfo.getPackageName(context));
				header.put("sdk_type", "Android");
				header.put("device_id", DeviceInfo.getDeviceId(context));
				header.put("device_model", Build.MODEL);
				header.put("device_board", Build.BOARD);
				header.put("device_brand", Build.BRAND);
				header.put("device_manutime", Build.TIME);
				header.put("device_manufacturer", Build.MANUFACTURER);
				header.put("device_manuid", Build.ID);
				header.put("device_name", Build.DEVICE);
				header.put("os", "Android");
				header.put("os_version", Build.VERSION.RELEASE);
				int[] resolution = DeviceInfo.getResolution(context);
				if (resolution != null) {
					// Index 1 comes first: an array {a, b} is written as "b*a".
					header.put("resolution", resolution[1] + "*" + resolution[0]);
				}
				header.put("mc", DeviceInfo.getMac(context));
				header.put("timezone", DeviceInfo.getTimeZone(context));
				String[] localeInfo = DeviceInfo.getLocaleInfo(context);
				// Needs at least two locale entries; a shorter or null array throws, and the
				// method returns null.
				header.put("country", localeInfo[0]);
				header.put("language", localeInfo[1]);
				header.put("carrier", DeviceInfo.getCarrier(context));
				header.put("display_name", DeviceInfo.getDisplayName(context));
				String[] accessMode = DeviceInfo.getNetworkAccessMode(context);
				// Only the first entry picks access: "Wi-Fi" becomes "wifi", "2G/3G" stays as is,
				// anything else becomes "unknow"; a non-empty second entry becomes access_subtype.
				if ("Wi-Fi".equals(accessMode[0])) {
					header.put("access", "wifi");
				} else if ("2G/3G".equals(accessMode[0])) {
					header.put("access", "2G/3G");
				} else {
					header.put("access", "unknow");
				}
				if (!"".equals(accessMode[1])) {
					header.put("access_subtype", accessMode[1]);
				}
				header.put("com_ver", "1.2.0");

				// Cached before channel and appkey are added, so those two are read again on every
				// build.
				cachedHeader = header.toString();
			}
			if (header != null) {
				header.put("channel", ChannelInfo.getChannel(context));
				header.put("appkey", ChannelInfo.getAppkey(context));
				if (header != null && header.length() > 0) {
					retDataObj = new JSONObject().put("header", header);
				}
			}
		} catch (Throwable e) {
		}
		return retDataObj;
	}

	/**
	 * Strictly greater: a size equal to the limit passes.
	 */
	private synchronized boolean exceedsLimit(long realSize, long limitSize) {
		if (realSize > limitSize) {
			return true;
		}
		return false;
	}


	@Override
	public void run() {
		try {
			Calendar beginBuidTime = Calendar.getInstance();
			DebugLog.log("UMBuildEnvelopeThread", "[build] build begin");

			// Without a listener nothing can be reported, so the build ends with only a log line.
			if (this.entity == null || entity.getListener() == null) {
				DebugLog.log("UMBuildEnvelopeThread", "[build] umBuildEnvelopeEntity == null || umBuildEnvelopeEntity.getUmBuildEnvelopeListener() == null");
				return;
			}

			// Code 1 is reported before any work; the body may still be null and is checked next.
			if (this.context == null || entity.getFileName() == null || entity.getDirPath() == null) {
				entity.getListener().onEnvelopeBuilt(1, "", entity);
				DebugLog.log("UMBuildEnvelopeThread", "[build] PARAMETER_ERROR");
				return;
			}
			JSONObject retDataObj = buildHeader(context);
			// Body keys are copied to the top level beside "header", so a body key named "header"
			// replaces the built header; a put that throws drops only that key.
			if (retDataObj != null && entity.getBody() != null) {
				DebugLog.log("UMBuildEnvelopeThread", "[build] body is " + entity.getBody().toString());
				Iterator<?> keys = entity.getBody().keys();
				while (keys.hasNext()) {
					Object objKey = keys.next();
					if (objKey != null && objKey instanceof String) {
						String key = (String) objKey;
						if (key != null && entity.getBody().opt(key) != null) {
							try {
								retDataObj.put(key, entity.getBody().opt(key));
							} catch (Exception e) {
							}
						}
					}
				}
			}
			// json size limit 2M
			DebugLog.log("UMBuildEnvelopeThread", "[build] JSONObject size is " + (retDataObj == null ? 0 : retDataObj.toString().getBytes().length));
			// Size is the byte length of the JSON text in the default charset; 2 * 1024 * 1024 =
			// 2,097,152 bytes, so exactly that many still passes.
			if (retDataObj != null && exceedsLimit(retDataObj.toString().getBytes().length, 2 * 1024 * 1024)) {
				entity.getListener().onEnvelopeBuilt(2, "", entity);
				return;
			}
			EnvelopeCodec envelope = null;
			if (retDataObj != null) {
				// The flag only picks createEncrypted or create; both get the appkey and the same
				// JSON bytes.
				if (entity.isEncrypt()) {
					envelope = EnvelopeCodec.createEncrypted(context, ChannelInfo.getAppkey(context), retDataObj.toString().getBytes());
				} else {
					envelope = EnvelopeCodec.create(context, ChannelInfo.getAppkey(context), retDataObj.toString().getBytes());
				}
			}
			// A null retDataObj from buildHeader also lands here, since no envelope is made
			// without it.
			if (envelope == null) {
				DebugLog.log("UMBuildEnvelopeThread", "[build] envelope is null");
				entity.getListener().onEnvelopeBuilt(3, "", entity);
				return;
			} else {
				DebugLog.log("UMBuildEnvelopeThread", "[build] >>>>>>>>>> envelope is ok");
				DebugLog.log("UMBuildEnvelopeThread", "[build] envelope size is " + envelope.getBinary().length);
			}

			// envelope size limit 100k
			if (envelope != null && envelope.getBinary() != null && exceedsLimit(envelope.getBinary().length, 100 * 1024)) {
				// Reached when the encoded envelope exceeds 102,400 bytes (100 * 1024); this size
				// is taken after encoding, unlike the 2 MB check on the JSON.
				entity.getListener().onEnvelopeBuilt(4, "", entity);
				return;
			}
			Calendar endBuidTime = Calendar.getInstance();
			DebugLog.log("UMBuildEnvelopeThread", "[build] build end, time is " + (endBuidTime.getTimeInMillis() - beginBuidTime.getTimeInMillis()));
			/*
			 * 保存envelope
			 */
			try {
				// Held for directory creation, file creation and the append, and released by the
				// outer finally even on the early returns below; listener calls made inside run
				// while it is held.
				fileLock.writeLock().lock();
				Calendar beginSaveTime = Calendar.getInstance();
				DebugLog.log("UMBuildEnvelopeThread", "[build] save begin");
				File dirFile = null;
				try {
					dirFile = new File(entity.getDirPath());
				} catch (Throwable e) {
					entity.getListener().onEnvelopeBuilt(5, "", entity);
					return;
				}
				if (dirFile != null) {
					// mkdir makes only the last path element and its failure is ignored; a missing
					// parent then shows up as code 5 when createNewFile throws.
					if (dirFile != null && !dirFile.isDirectory()) {
						try {
							dirFile.mkdir();
						} catch (Exception e) {
						}
					}
				} else {
					entity.getListener().onEnvelopeBuilt(5, "", entity);
					return;
				}
				File file = null;
				try {
					file = new File(entity.getDirPath() + "/" + entity.getFileName());
				} catch (Throwable e) {
					entity.getListener().onEnvelopeBuilt(5, "", entity);
					return;
				}

				if (file != null) {
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (Exception e) {
							entity.getListener().onEnvelopeBuilt(5, "", entity);
							return;
						}
					}
				}
				RandomAccessFile randomFile = null;
				FileChannel channel = null;
				try {

					randomFile = new RandomAccessFile(file, "rw");
					// Seeking to the end appends, so one file collects envelopes back to back;
					// nothing is written between them.
					randomFile.seek(randomFile.length());
					channel = randomFile.getChannel();
					// The channel is only obtained and closed; the bytes go through
					// RandomAccessFile.write.
					randomFile.write(envelope.getBinary());
					channel.close();
					randomFile.close();
					// Success is reported inside the try, so if the listener throws here, the
					// catch below reports code 5 for the same build.
					entity.getListener().onEnvelopeBuilt(0, "", entity);
					Calendar endSaveTime = Calendar.getInstance();
					DebugLog.log("UMBuildEnvelopeThread", "[build] save end, time is " + (endSaveTime.getTimeInMillis() - beginSaveTime.getTimeInMillis()));
				} catch (IOException e) {
					DebugLog.log("UMBuildEnvelopeThread", "[build] IOException : e is " + e.getMessage());
					entity.getListener().onEnvelopeBuilt(5, "", entity);
				} catch (Exception e) {
					DebugLog.log("UMBuildEnvelopeThread", "[build] Exception : e is " + e.getMessage());
					entity.getListener().onEnvelopeBuilt(5, "", entity);
				} finally {
					// Closing again after the normal path is harmless; this pass matters when the
					// write fails midway and the streams are still open.
					if (channel != null) {
						try {
							channel.close();
						} catch (IOException e) {
						}
					}
					if (randomFile != null) {
						try {
							randomFile.close();
						} catch (IOException e) {
						}
					}
				}
			} finally {
				fileLock.writeLock().unlock();
			}
		} catch (Throwable e) {
			// Anything not caught above, including a throwing listener outside the save block, is
			// only logged and no code is reported.
			DebugLog.log("UMBuildEnvelopeThread", "[build] e is " + e);
		}
	}
}
