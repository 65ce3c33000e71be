package net.brabevel.common.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.annotation.RequiresApi;

/**
 * Notification 내의 특정 데이터를 삭제하기 쉽게 유틸리티 클래스를 지원함
 */
public class NotificationUtil {

	/**
	 * 화면에 보이는 모든 노티피케이션 메세지를 지운다
	 * @param context
	 */
	public static void cancelAll(Context context) {
		// A null context returns silently, and every exception below is only logged, so callers
		// never see a failure.
		if (context == null) {
			return;
		}
		
		try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null) {
				return;
			}

            notificationManager.cancelAll();
            // If at most one notification is still active, GROUP_ID is cancelled too. For example,
            // with a summary and one message, cancelling the message leaves a count of 1, so the
            // summary is removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {       // android m(6.0, api level 23) 버전 이상일 때
                int count = notificationManager.getActiveNotifications().length;
                if (count <= 1) {
                    notificationManager.cancel(NotificationID.GROUP_ID);
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 알림 메세지중에 메세지 ID (혹은 방ID)값으로 알림 메세지 삭제함
	 * 　OS 가 5.0 보다 낮은 버전에서도 사용가능함 <br>
	 *  FCM 에서 통지 제작 시에는 .notify(tag, id, notification);으로 설정할것.!!<br>
	 *    
	 * @param context
	 * @param id 노티피케이션 메세지 ID 값 ( 종류가 달라도 동일한 메세지 ID 값을 가진 알림 메세지는 삭제됨)
	 */
	public static void cancel(Context context, int id) {
		if (context == null) {
			return;
		}
		
		try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null) {
				return;
			}

            notificationManager.cancel(id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {       // android m(6.0, api level 23) 버전 이상일 때
                int count = 0;
                for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
                    if (sbn.getId() != id || sbn.getTag() != null) {
                        count++;
                    }
                }
                if (count <= 1) {
                    notificationManager.cancel(NotificationID.GROUP_ID);
                }
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Android 6.0 이상일 경우에 활성화 상태(삭제가 아직 되지 않는 상태의 알림 메세지) 에서 
	 * 특정 메세지키(roomId)로 알림을 삭제함 
	 * @param context
	 * @param id
	 * @param key
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static void cancel(Context context, int id, String key) {
		// No null check is needed on context: getStatusBarNotifications returns an empty array for
		// null, and the method returns early.
		try {
			StatusBarNotification[] statusBarNotifications = getStatusBarNotifications(context);
			if (statusBarNotifications.length == 0) {
				return;
			}
			
			boolean findResult = false;
			
			for (StatusBarNotification sbn : statusBarNotifications) {
				Notification notification = sbn.getNotification();
				if (notification == null) {
					continue;
				}
				
				Bundle bundle = notification.extras;
				if (bundle == null) {
					continue;
				}
				
				// Compares the extra stored under "key". A null key throws NullPointerException,
				// which is caught below and only logged.
				Object value = bundle.get("key");
				if (key.equals(value)) {
					findResult = true;
					break;
				}
			}
			
			// The match only decides whether to cancel; the cancel uses id, not the matched
			// notification's own ID.
			if (findResult) {
				cancel(context, id);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 알림 메세지 tag 와 ID 값으로 알림 메세지 삭제함
	 *  OS 가 5.0 보다 낮은 버전에서도 사용가능함
	 *
	 * @param context
	 * @param tag 알림 메세지 tag 값
	 * @param id 노티피케이션 메세지 ID 값
	 */
	public static void cancel(Context context, String tag, int id) {
		if (context == null) {
			return;
		}
		
		try {
			NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null) {
				return;
			}
			
			// Cancels only a notification posted with both this tag and id; one posted with the
			// same id but no tag is not matched.
			notificationManager.cancel(tag, id);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int count = notificationManager.getActiveNotifications().length;
				if (count <= 1) {
					notificationManager.cancel(NotificationID.GROUP_ID);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Android 6.0 이상일 경우에 활성화 상태(삭제가 아직 되지 않는 상태의 알림 메세지) 에서 
	 * 특정 메세지키(roomId, extraKey)로 알림을 삭제함 <br>
	 * 
	 * @param context
	 * @param tag 알림 메세지 tag 값
	 * @param id 노티피케이션 메세지 ID 값
	 * @param key 삭제할 키 값 
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static void cancel(Context context, String tag, int id, String key) {
		// Same flow as cancel(context, id, key), except the final cancel also uses tag.
		try {
			StatusBarNotification[] statusBarNotifications = getStatusBarNotifications(context);
			if (statusBarNotifications.length == 0) {
				return;
			}
			
			boolean findResult = false;
			
			for (StatusBarNotification sbn : statusBarNotifications) {
				Notification notification = sbn.getNotification();
				if (notification == null) {
					continue;
				}
				
				Bundle bundle = notification.extras;
				if (bundle == null) {
					continue;
				}
				
				Object value = bundle.get("key");
				if (key.equals(value)) {
					findResult = true;
					break;
				}
			}
			
			if (findResult) {
				cancel(context, tag, id);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
 	 * android 6.0 이상<br>
	 * 활성화된 알림 중 ID 값이 일치하는 알림의 number 값을 리턴함 <br>
	 *
	 * @param context
	 * @param id          알림 메세지 ID 값
	 * @return id 값에 해당하는 객체의 number 값을 리턴함, 없으면 0
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static int getBadgeCountById(Context context, int id) {
		// Unlike the cancel methods, nothing here is caught. The first notification with this ID,
		// under any tag, decides the result.
		StatusBarNotification[] statusBarNotifications = getStatusBarNotifications(context);
		if (statusBarNotifications.length == 0) {
			return 0;
		}	
		
		int result = 0;	// 없으면 기본값으로 0
		for (StatusBarNotification sbn : statusBarNotifications) {
			Notification notification = sbn.getNotification();
			if (notification == null) {
				continue;
			}
			
			int notificationId = sbn.getId();
		
			if (notificationId == id) {
				result = notification.number;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * android 6.0 이상<br>
	 * 활성화된 알림 중 tag 와 ID 값이 일치하는 알림의 number 값을 리턴함 <br>
	 *
	 * @param tag    알림 메세지 tag 값
	 * @param id     알림 메세지 ID 값
	 * @return id 값에 해당하는 객체의 number 값을 리턴함, 없으면 0
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static int getBadgeCountById(Context context, String tag, int id) {
		StatusBarNotification[] statusBarNotifications = getStatusBarNotifications(context);
		if (statusBarNotifications.length == 0) {
			return 0;
		}
		
		int result = 0;	// 없으면 기본값으로 0
		for (StatusBarNotification sbn : statusBarNotifications) {
			Notification notification = sbn.getNotification();
			if (notification == null) {
				continue;
			}

			String tag2 = sbn.getTag();
			int notificationId = sbn.getId();
		
			// A null tag throws NullPointerException here, because this method catches nothing; a
			// notification posted without a tag never matches.
			if (tag.equals(tag2) && notificationId == id) {
				result = notification.number;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * android 6.0 이상일 경우 현재 올라와 있는 통지 내의 카운트 총 갯수를 리턴함
	 * @param context
	 * @return 현재 노티 중 카운트 총 갯수
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static int getBadgeTotalCount(Context context) {
		int result = 0;
		StatusBarNotification[] statusBarNotifications = getStatusBarNotifications(context);
		if (statusBarNotifications.length == 0) {
			return 0;
		}
		
		for (StatusBarNotification sbn : statusBarNotifications) {
			Notification notification = sbn.getNotification();
			if (notification == null) {
				continue;
			}
			
			// Sums Notification.number, which is 0 unless it was set when posting. For example,
			// numbers 3, 0 and 2 give 5.
			result += notification.number;
		}
		
		return result;
	}
	
	
	/**
	 * 상태바에 올라가 있는 Notification 목록을 배열로 리턴함
	 * @param context
	 * @return 활성화된 알림 목록, 없으면 빈 배열
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static StatusBarNotification[] getStatusBarNotifications(Context context) {
		if (context == null) {
			return new StatusBarNotification[0];
		}
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Starts empty, so callers can check length without a null test, even when the manager is
		// unavailable.
		StatusBarNotification[] result = new StatusBarNotification[0];
		if (notificationManager != null) {
			result = notificationManager.getActiveNotifications();
		}
		
		return result;
	}
}
