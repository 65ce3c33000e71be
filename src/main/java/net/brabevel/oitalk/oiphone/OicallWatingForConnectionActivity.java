/*
 * Shows a waiting screen while a call is placed through a group's registered number, and sends
 * that call request when the user asks for it. onCreate reads the receiver and group details from
 * the launching intent, looks up related rows through DBManager and picks the registered number.
 * initView then fills in the name, number, pictures and explanation texts and starts a chained dot
 * animation. The caller-ID button runs requestOicallCall, which fills the shared Receiver and
 * calls requestGroupOicall; that method opens OiCallOutgoingDisplayActivity on every API reply
 * before passing the reply on. On success the transaction id is handed back through a static field
 * and either a new OitalkPhoneActivity or the activity result; on an error reply a message box
 * closes the screen.
 */
package net.brabevel.oitalk.oiphone;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.organization.OrganizationInfoSlideActivity;

public class OicallWatingForConnectionActivity extends BasePermissionActivity implements View.OnClickListener
{

    /**
     * Scratch fields that formatPhoneNumber overwrites on every call; formattedPhoneNumber is
     * reset to "" first, so a failed parse leaves it empty rather than holding the previous
     * number.
     */
    private Phonenumber.PhoneNumber parsedPhoneNumber = null ;
    private String formattedPhoneNumber = "" ;

    /**
     * Filled in requestOicallCall just before the API call; the same object is reused if the
     * button is pressed again.
     */
    private Receiver receiver = new Receiver();

    /**
     * Values copied from the launching intent in onCreate and read later by initView,
     * requestOicallCall and openOitalkPhone.
     */
    private String groupId = "";
    private String groupName = "";
    private String groupUserId = "";
    private String receiverPhoneNumber = "" ;
    private String receiverName = "" ;
    private String availableTime = "" ;
    private String orgUserName = "" ;

    private String reserveText1 = "" ;
    private String reserveText2 = "" ;

    /**
     * Database lookups made once in onCreate; each may be null, and every use below checks for
     * that.
     */
    private GroupUser groupUser = null;
    private GroupUser phoneGroupUser = null;
    private AccountContact accountContact = null;

    // 기업고객의 대표전화와 대리인 전화번호 리스트
    private String regPhoneNumber = "";
    /**
     * Number list for the group. Element 1, not element 0, becomes regPhoneNumber when the list
     * has at least two entries.
     */
    private List<String> regPhoneNumbers = new ArrayList<>();

    /**
     * isRetryCall chooses between starting a new OitalkPhoneActivity and returning a result;
     * isEnterMain chooses which static field receives the transaction id.
     */
    private boolean isRetryCall = false ;
    private boolean isEnterMain = false;
    /**
     * Filled only by onCreate's fallback branch, when no usable registered number list exists.
     */
    List<String> oicallDataList = new ArrayList<>();

    /**
     * When set, the receiver picture comes from storeThumbUrl instead of the contact or group
     * user.
     */
    private boolean isStoreCall = false;  // 매장번호로 전화를 거는 경우
    private String storeThumbUrl = "";

    /**
     * Incremented each time the tenth dot animation starts; the dot chain restarts only while it
     * is below 2.
     */
    private int animationRepeatCount = 0 ;


    private View cancelView;
    private View verticalDot1;
    private View verticalDot2;
    private View verticalDot3;
    private View verticalDot4;

    private FrameLayout verticalSubDot1;
    private FrameLayout verticalSubDot2;
    private FrameLayout verticalSubDot3;
    private FrameLayout verticalSubDot4;

    private FrameLayout centerDotSub;
    private FrameLayout centerDotSub2;

    private FrameLayout horizontalSubDot1;
    private FrameLayout horizontalSubDot2;
    private FrameLayout horizontalSubDot3;
    private FrameLayout horizontalSubDot4;
    private FrameLayout horizontalSub2Dot1;
    private FrameLayout horizontalSub2Dot2;
    private FrameLayout horizontalSub2Dot3;
    private FrameLayout horizontalSub2Dot4;

    private FrameLayout horizontalSubRDot1;
    private FrameLayout horizontalSubRDot2;
    private FrameLayout horizontalSubRDot3;
    private FrameLayout horizontalSubRDot4;
    private FrameLayout horizontalSubR2Dot1;
    private FrameLayout horizontalSubR2Dot2;
    private FrameLayout horizontalSubR2Dot3;
    private FrameLayout horizontalSubR2Dot4;

    private int spareCount = 0 ;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private int timeoutSeconds = 15 ;


    private RelativeLayout doNotDisturbLayout;
    private CheckBox doNotDisturbCheckBox;
    private View callImageView;
    private RoundedImageView profilePicView;
    private RoundedImageView receiverPicView;
    private TextView receiverNameView;
    private TextView receiverNumberView;
    private TextView availableTimeView;
    private TextView explanationView;
    private TextView callForMeView;
    private TextView labelView;
    private FrameLayout callerIdSettingButton;
    private FrameLayout cancelButton;

    /**
     * Created together in initDotAnimations. Each listener starts the next animation by field, so
     * every field must be assigned before the first one is started.
     */
    private Animation firstDotAnim;
    private Animation secondDotAnim;
    private Animation thirdDotAnim;
    private Animation fourthDotAnim;
    private Animation fifthDotAnim;
    private Animation sixthDotAnim;
    private Animation seventhDotAnim;
    private Animation eighthDotAnim;
    private Animation ninthDotAnim;
    private Animation tenthDotAnim;
    private Animation verticalSubAnim;
    private Animation horizontalSubAnim;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The theme is set before super.onCreate and setContentView so that the chosen window
        // style is in place when the window is built.
        setTheme(isB2C(getIntent()) ? R.style.FullyTransparent : R.style.WindowBackgroundTransparent);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oicall_wating_for_connection);

        // 인텐트에서 파라미터를 가져온다.
        groupId = getIntentStr(getIntent(), "group_id");
        groupName = getIntentStr(getIntent(), "group_name");
        groupUserId = getIntentStr(getIntent(), "group_user_id");
        // Keys are read exactly as spelled here, so the launching code must use the same key
        // strings.
        receiverPhoneNumber = getIntentStr(getIntent(), "recevier_phone_number");
        receiverName = getIntentStr(getIntent(), "recevier_name");
        availableTime = getIntentStr(getIntent(), "available_time");
        orgUserName = getIntentStr(getIntent(), "org_user_name");

        isRetryCall = getIntent().getBooleanExtra("retry_call", false );
        isEnterMain = getIntent().getBooleanExtra("enter_main", false);

        isStoreCall = getIntent().getBooleanExtra("isStoreCall", false );
        storeThumbUrl =  getIntentStr(getIntent(), "store_thumb");

        // The three lookups are the caller's own group entry (for the profile picture), the
        // address-book contact for the receiver's number, and the group member who owns that
        // number.
        groupUser = DBManager.getInstance().findGroupUser( groupId, App.getAccountId() );
        accountContact = DBManager.getInstance().getAccountPhonenumberContact( App.getAccountId(), receiverPhoneNumber, false );
        phoneGroupUser = DBManager.getInstance().findPhonenumberGroupUser( groupId, receiverPhoneNumber );

        // Example: a stored list ["A","B"] gives regPhoneNumber "B". A null list or one with fewer
        // than two entries falls through to the group data below.
        regPhoneNumbers = DBManager.getInstance().getOicallRegPhoneNumber( groupId );
        if( regPhoneNumbers != null && regPhoneNumbers.size() > 1 )
        {
            regPhoneNumber = regPhoneNumbers.get(1);   // 두번째(1) 항목을 등록번호로 사용.
        }
        else  // 데이터 테이블에 존재하지 않을때..
        {
            // If the group data has two or more entries, the first is stored as the representative
            // number and used. With zero or one entry, regPhoneNumber stays "" and the explanation
            // text shows an empty number.
            oicallDataList = DBManager.getInstance().getGroupOicallData( groupId );
            if( oicallDataList.size() > 1 )
            {
                // 첫번째 번호를 대표번호로 등록한다.
                DBManager.getInstance().insertRegPhoneNumber( groupId,  oicallDataList.get(0), getString(R.string.label_oitalk_representative_number), false );
                regPhoneNumber = oicallDataList.get(0);
            }
        }


        // Must run after the intent and database values above are set, since it reads all of them
        // to fill the screen.
        initView();


    }



    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    public void initActionBar() {

    }

    @Override
    public IntentFilter getIntentFilter() {
        // No broadcast filter is supplied to the base class for this screen.
        return null;
    }


    @Override
    public void onActionBarHomeButtonClicked()
    {

    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The click lands on the surrounding layout, so the checkbox state is flipped by hand,
            // and the new state is what gets saved to preferences.
            case R.id.ll_do_not_disturb:
            {
                // 체크 상태를 토글하고 저장.
                doNotDisturbCheckBox.setChecked( doNotDisturbCheckBox.isChecked() ? false : true);
                PreferenceUtil.getInstance(this).setOiPhoneWationgDoNotDisplay( doNotDisturbCheckBox.isChecked() );
                break;
            }
            // Both cancel views close without calling setResult, so a caller that started this
            // screen for a result receives RESULT_CANCELED.
            case R.id.v_cancel:
            case R.id.btn_cancel:
            {
                finish();
                break;
            }
            // This button is what actually places the call; opening the screen alone only shows
            // the waiting animation.
            case R.id.btn_caller_id_setting:
            {
                requestOicallCall();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Nothing is sent when there is no receiver number; the screen just stays open.
     */
    private void requestOicallCall()
    {
        if( !receiverPhoneNumber.isEmpty() )
        {
            // The name sent is the intent name if present. Otherwise the contact name is used only
            // when it equals receiverName; after that comes the group member's non-empty name, and
            // last the "unknown" label.
            receiver.phone_e164 = receiverPhoneNumber;
            if( !TextUtils.isEmpty( receiverName ) )   // 이름이 존재하면 그대로..
            {
                receiver.name = receiverName;
            }
            else if(  accountContact != null && accountContact.getName().equals( receiverName ) )
            {
                receiver.name = accountContact.getName();
            }
            else
            {
                receiver.name = (phoneGroupUser != null && ! phoneGroupUser.getName().isEmpty() ) ? phoneGroupUser.getName() : getString( R.string.label_unknown );
            }

            // The reply is errorCode 0 with an OicallLog on success, or -1 with an Integer server
            // code on failure. Any other combination, such as -1 with a null result, is not
            // handled, and the screen stays open.
            requestGroupOicall( groupId, regPhoneNumber, receiver, new Callbacks.Callback2()
            {
                @Override
                public void onDone(int errorCode, Object result)
                {
                    // 발신 요청이 성공하면 거래ID를 전달하고 화면을 닫는다.
                    if (errorCode == 0)
                    {
                        OicallLog Oicall = (OicallLog) result;

                        // The transaction id goes into a static field of whichever screen this
                        // flow was entered from, as chosen by isEnterMain, so that screen can read
                        // it after this one closes.
                        if( !isEnterMain)
                            OrganizationInfoSlideActivity.mOicallTranId = Oicall.tran_id;
                        else
                            MainActivity.mMainActivityOicallTranId = Oicall.tran_id;

                        // A retry starts a fresh phone screen. A first attempt instead writes the
                        // id and the number into this activity's own intent and returns that
                        // intent as the result. Both paths then finish.
                        if( isRetryCall )
                        {
                            openOitalkPhone(Oicall.tran_id);   //OitalkPhoneActivity 를 새로 띄워야함.
                        }
                        else
                        {
                            getIntent().putExtra( "oicall_tran_id", Oicall.tran_id );
                            getIntent().putExtra( "oicall_receiver_phone_number", receiverPhoneNumber );
                            setResult( RESULT_OK, getIntent() );
                        }

                        finish();
                    }
                    // 에러응답이 온경우
                    else if( errorCode == -1 && result != null )
                    {
                        // Each known server code picks its own message. Every message box closes
                        // this screen when dismissed through the code -1 button or the back key.
                        int error_code = (Integer)result ;
                        // 에러메세지를 띄우고 확인을 누르면 현재창을 닫는다.

                        if (error_code == -4400)    // 위임자 정보 오류
                        {
                            // This local list hides the field of the same name. The message shows
                            // the number that was tried and the first group number. Only the
                            // database is updated here; the regPhoneNumber field keeps its old
                            // value.
                            List<String> oicallDataList = DBManager.getInstance().getGroupOicallData( groupId );
                            showErrorBox( String.format( getString( R.string.label_invalid_delegator ), formatPhoneNumber( regPhoneNumber ), oicallDataList.isEmpty() ? "" : formatPhoneNumber( oicallDataList.get(0) ) ) );
                            // 데이터가 2개 이상이면 첫번째 번호를 대표번호로 등록.
                            if( oicallDataList.size() > 1 )
                                DBManager.getInstance().insertRegPhoneNumber( groupId, oicallDataList.get(0), getString(R.string.label_oitalk_representative_number), false );
                        }
                        else if (error_code == -4401)
                        {
                            // Codes -4401 and -34, as well as any unlisted code, all show the same
                            // internal-error text.
                            showErrorBox( getString( R.string.label_ivr_internal  ) );
                        }
                        else if (error_code == -4402)
                        {
                            showErrorBox( getString( R.string.label_not_enough_sec  ) );
                        }
                        // 이전통화중
                        else if (error_code == -4403)
                        {
                            showErrorBox( getString( R.string.label_previous_call  ) );
                        }
                        else if (error_code == -34)
                        {
                            showErrorBox( getString( R.string.label_ivr_internal  ) );
                        }
                        // 국내 전화번호만 지원
                        else if (error_code == -37)
                        {
                            showErrorBox( getString( R.string.label_only_support_domestic_phone  ) );
                        }
                        else
                        {
                            showErrorBox( getString( R.string.label_ivr_internal  ) );
                        }
                    }

                }
            });
        }
    }



    // 연결 대기 도트 애니메이션을 연쇄적으로 설정한다.
    private void initDotAnimations()
    {
        // Every listener in the chain sleeps 80 ms inside onAnimationStart and then starts the
        // next dot. This staggers the dots down the vertical column, through the center, and
        // outward along both horizontal rows from dot 4 to dot 1. Each onAnimationEnd hides its
        // own dot.
        firstDotAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot );
        firstDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {
                try
                {
                    // The sleep runs on the thread that delivers animation callbacks, so each step
                    // holds that thread for 80 ms before the next dot starts.
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                verticalSubDot2.startAnimation(secondDotAnim);
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {


            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                verticalSubDot1.setVisibility( View.INVISIBLE );
            }
        });
        secondDotAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot );
        secondDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {
                try
                {
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                verticalSubDot3.startAnimation(thirdDotAnim);
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                verticalSubDot2.setVisibility( View.INVISIBLE );
            }
        });
        thirdDotAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot );
        thirdDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {

                try
                {
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                verticalSubDot4.startAnimation(fourthDotAnim);
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                verticalSubDot3.setVisibility( View.INVISIBLE );
            }
        });
        fourthDotAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot );
        fourthDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {

                try
                {
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                centerDotSub.startAnimation(fifthDotAnim);
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                verticalSubDot4.setVisibility( View.INVISIBLE );
            }
        });
        fifthDotAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot );
        fifthDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {

                try
                {
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                centerDotSub.startAnimation(sixthDotAnim);
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                verticalSubDot4.setVisibility( View.INVISIBLE );
            }
        });
        sixthDotAnim = AnimationUtils.loadAnimation(this,R.anim.anim_oicall_connect_dot );
        sixthDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {

                try
                {
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // One Animation object is started on the left and the right dot together, so both
                // sides move in step and share a single listener.
                horizontalSubDot4.startAnimation(seventhDotAnim);
                horizontalSubRDot4.startAnimation(seventhDotAnim);
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                centerDotSub.setVisibility( View.INVISIBLE );
            }
        });
        seventhDotAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot );
        seventhDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {

                try
                {
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                horizontalSubDot3.startAnimation(eighthDotAnim);
                horizontalSubRDot3.startAnimation(eighthDotAnim);
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                horizontalSubDot4.setVisibility( View.INVISIBLE );
                horizontalSubRDot4.setVisibility(View.INVISIBLE );
            }
        });
        eighthDotAnim = AnimationUtils.loadAnimation(this,R.anim.anim_oicall_connect_dot );
        eighthDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {

                try
                {
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                horizontalSubDot2.startAnimation(ninthDotAnim);
                horizontalSubRDot2.startAnimation(ninthDotAnim);

            }

            @Override
            public void onAnimationRepeat(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                horizontalSubDot3.setVisibility( View.INVISIBLE );
                horizontalSubRDot3.setVisibility( View.INVISIBLE );
            }
        });
        ninthDotAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot );
        ninthDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {

                try
                {
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                horizontalSubDot1.startAnimation(tenthDotAnim);
                horizontalSubRDot1.startAnimation(tenthDotAnim);
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                horizontalSubDot2.setVisibility( View.INVISIBLE );
                horizontalSubRDot2.setVisibility( View.INVISIBLE );
            }
        });
        tenthDotAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot );
        tenthDotAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {
                // Counting at the start rather than the end means the check in onAnimationEnd sees
                // the pass that is just finishing: 1 after the first pass and 2 after the second.
                animationRepeatCount++;
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                horizontalSubDot1.setVisibility( View.INVISIBLE );

                horizontalSubRDot1.setVisibility( View.INVISIBLE );

                // Trace: after pass 1 the count is 1, so the chain restarts from the first
                // vertical dot. After pass 2 the count is 2, so control moves to the vertical sub
                // animation. The chain therefore plays exactly twice.
                if( animationRepeatCount < 2 )
                {
                    verticalSubDot1.startAnimation( firstDotAnim );
                }
                // 두 번 반복한 뒤에는 세로 도트 애니메이션으로 넘어간다.
                if( animationRepeatCount >= 2  )
                {
                    callImageView.startAnimation(verticalSubAnim);
                    verticalDot1.startAnimation(verticalSubAnim);
                    verticalDot2.startAnimation(verticalSubAnim);
                    verticalDot3.startAnimation(verticalSubAnim);
                    verticalDot4.startAnimation(verticalSubAnim);
                }
            }
        });

        // Shared by the call image and the four vertical dots. Its start launches the loop on the
        // nine second-row dots, and its end hides the call image and the vertical dots.
        verticalSubAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot_sub );
        verticalSubAnim.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {

                horizontalSub2Dot1.startAnimation(horizontalSubAnim);
                horizontalSub2Dot2.startAnimation(horizontalSubAnim);
                horizontalSub2Dot3.startAnimation(horizontalSubAnim);
                horizontalSub2Dot4.startAnimation(horizontalSubAnim);
                centerDotSub2.startAnimation(horizontalSubAnim);
                horizontalSubR2Dot1.startAnimation(horizontalSubAnim);
                horizontalSubR2Dot2.startAnimation(horizontalSubAnim);
                horizontalSubR2Dot3.startAnimation(horizontalSubAnim);
                horizontalSubR2Dot4.startAnimation(horizontalSubAnim);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                callImageView.setVisibility( View.INVISIBLE );
                verticalDot1.setVisibility( View.INVISIBLE );
                verticalDot2.setVisibility( View.INVISIBLE );
                verticalDot3.setVisibility( View.INVISIBLE );
                verticalDot4.setVisibility( View.INVISIBLE );
            }

            @Override
            public void onAnimationRepeat(Animation a) {

            }
        } );

        // 끝나면 다시 시작하여 계속 반복한다.
        horizontalSubAnim = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_connect_dot_sub );
        // Each end restarts the same animation on all nine views, and nothing in this class stops
        // the loop.
        horizontalSubAnim.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {

            }

            @Override
            public void onAnimationEnd(Animation a) {
                horizontalSub2Dot1.startAnimation(horizontalSubAnim);
                horizontalSub2Dot2.startAnimation(horizontalSubAnim);
                horizontalSub2Dot3.startAnimation(horizontalSubAnim);
                horizontalSub2Dot4.startAnimation(horizontalSubAnim);
                centerDotSub2.startAnimation(horizontalSubAnim);
                horizontalSubR2Dot1.startAnimation(horizontalSubAnim);
                horizontalSubR2Dot2.startAnimation(horizontalSubAnim);
                horizontalSubR2Dot3.startAnimation(horizontalSubAnim);
                horizontalSubR2Dot4.startAnimation(horizontalSubAnim);
            }

            @Override
            public void onAnimationRepeat(Animation a) {

            }
        } );
    }


    // 전화번호를 표시용 전화번호로 변환.
    private String formatPhoneNumber( String phoneNumber )
    {
        // The number is parsed against the region from CountryCodeUtil and returned in NATIONAL
        // format. An empty input or a parse failure returns "".
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        formattedPhoneNumber = "";
        if(! isEmptyText( phoneNumber ) )
        {
            try
            {
                parsedPhoneNumber = util.parse( phoneNumber, CountryCodeUtil.getRegionCode(this) );
                formattedPhoneNumber = util.format( parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL );
            }
            catch (NumberParseException e)
            {
                e.printStackTrace();
            }
        }
        // The result is also left in formattedPhoneNumber, and parsedPhoneNumber keeps the last
        // successful parse.
        return formattedPhoneNumber;
    }



    private void openOitalkPhone( String tran_id )
    {
        Intent tmpIntent = new Intent(OicallWatingForConnectionActivity.this, OitalkPhoneActivity.class);
        // With CLEAR_TOP, an existing OitalkPhoneActivity in the task is brought forward and the
        // activities above it are removed.
        tmpIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        tmpIntent.putExtra("oicall_tran_id", tran_id );
        tmpIntent.putExtra("org_user_name", orgUserName );
        tmpIntent.putExtra("group_id", groupId);
        tmpIntent.putExtra("group_name", groupName );
        tmpIntent.putExtra("receiver_phone_number", receiverPhoneNumber);
        tmpIntent.putExtra("group_user_id", groupUserId);
        startActivity(tmpIntent);
    }


    private void initView()
    {
        // Views are looked up first because the click handlers, the text setup and the animation
        // listeners all use these fields.
        callImageView = findViewById(R.id.v_call_img);

        profilePicView = (RoundedImageView) findViewById(R.id.ni_profile_pic);
        receiverPicView = (RoundedImageView) findViewById(R.id.ni_receiver_pic);
        receiverNameView = (TextView) findViewById(R.id.tv_receiver_name);
        receiverNumberView = (TextView) findViewById(R.id.tv_receiver_number);

        availableTimeView = (TextView)findViewById(R.id.tv_available_time);
        explanationView = (TextView)findViewById(R.id.tv_explanation);
        callForMeView = (TextView)findViewById(R.id.tv_call_for_me);

        labelView = (TextView)findViewById(R.id.tv_label);
        callerIdSettingButton = (FrameLayout)findViewById(R.id.btn_caller_id_setting );


        doNotDisturbLayout = (RelativeLayout) findViewById(R.id.ll_do_not_disturb);
        doNotDisturbLayout.setOnClickListener(this);
        doNotDisturbCheckBox = (CheckBox) findViewById(R.id.v_checkbox);

        cancelView = findViewById(R.id.v_cancel);
        cancelView.setOnClickListener(this);
        cancelButton = (FrameLayout)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener( this );

        verticalDot1 = findViewById(R.id.v_vertical_dot1);
        verticalDot2 = findViewById(R.id.v_vertical_dot2);
        verticalDot3 = findViewById(R.id.v_vertical_dot3);
        verticalDot4 = findViewById(R.id.v_vertical_dot4);

        verticalSubDot1 = (FrameLayout) findViewById(R.id.v_vertical_sub_dot1);
        verticalSubDot2 = (FrameLayout) findViewById(R.id.v_vertical_sub_dot2);
        verticalSubDot3 = (FrameLayout) findViewById(R.id.v_vertical_sub_dot3);
        verticalSubDot4 = (FrameLayout) findViewById(R.id.v_vertical_sub_dot4);

        centerDotSub = (FrameLayout) findViewById(R.id.v_center_dot_sub);
        centerDotSub2 = (FrameLayout) findViewById(R.id.v_center_dot_sub2);

        horizontalSubDot1 = (FrameLayout) findViewById(R.id.v_horizontal_sub_dot1);
        horizontalSubDot2 = (FrameLayout) findViewById(R.id.v_horizontal_sub_dot2);
        horizontalSubDot3 = (FrameLayout) findViewById(R.id.v_horizontal_sub_dot3);
        horizontalSubDot4 = (FrameLayout) findViewById(R.id.v_horizontal_sub_dot4);
        horizontalSub2Dot1 = (FrameLayout) findViewById(R.id.v_horizontal_sub2_dot1);
        horizontalSub2Dot2 = (FrameLayout) findViewById(R.id.v_horizontal_sub2_dot2);
        horizontalSub2Dot3 = (FrameLayout) findViewById(R.id.v_horizontal_sub2_dot3);
        horizontalSub2Dot4 = (FrameLayout) findViewById(R.id.v_horizontal_sub2_dot4);

        horizontalSubRDot1 = (FrameLayout) findViewById(R.id.v_horizontal_sub_r_dot1);
        horizontalSubRDot2 = (FrameLayout) findViewById(R.id.v_horizontal_sub_r_dot2);
        horizontalSubRDot3 = (FrameLayout) findViewById(R.id.v_horizontal_sub_r_dot3);
        horizontalSubRDot4 = (FrameLayout) findViewById(R.id.v_horizontal_sub_r_dot4);
        horizontalSubR2Dot1 = (FrameLayout) findViewById(R.id.v_horizontal_sub_r2_dot1);
        horizontalSubR2Dot2 = (FrameLayout) findViewById(R.id.v_horizontal_sub_r2_dot2);
        horizontalSubR2Dot3 = (FrameLayout) findViewById(R.id.v_horizontal_sub_r2_dot3);
        horizontalSubR2Dot4 = (FrameLayout) findViewById(R.id.v_horizontal_sub_r2_dot4);

        callerIdSettingButton.setOnClickListener(this);

        // 이름표시
        if( receiverName.isEmpty() )  // 입력된 이름이 없다면..
        {
            // The shown name falls back in this order: intent name, then contact name whenever a
            // contact exists, then the group member's name, then the "unknown" label. Unlike
            // requestOicallCall, the contact name here is used whether or not it matches
            // receiverName.
            if( accountContact != null )
            {
                receiverNameView.setText( accountContact.getName() );
            }
            else
            {
                if( phoneGroupUser == null )
                {
                    receiverNameView.setText( getString( R.string.label_unknown ) );
                }
                else
                {
                    receiverNameView.setText( phoneGroupUser.getName() );
                }
            }
        }
        else
        {
            receiverNameView.setText( receiverName );
        }

        //수신자번호 --> 국가별 번호형식으로 변환
        receiverNumberView.setText( formatPhoneNumber( receiverPhoneNumber ) );

        // findViewById returns null when the layout has no view with this id, so the text is set
        // only if the view exists.
        if( availableTimeView != null )
        {
            // 기본 스타일을 적용하기 위해 SpannableStringBuilder에 적용
            SpannableStringBuilder  availableTimeContext = CommonUtil.getSpannableString( this, String.format( getString( R.string.label_oicall_available_time ), availableTime ), availableTime, R.color.oicall_available_time_color, Typeface.BOLD );
            availableTimeView.setText( availableTimeContext );
        }

        // The caller's own picture comes from their group entry, and the default picture is used
        // when there is no entry.
        loadRemoteImage(    groupUser  != null ? groupUser.getThumbUrl() : "", profilePicView );

        // 수신자 이미지처리.
        if( ! isStoreCall )
        {
            // A contact saved under the same name gets its remote picture only if AccountContacts
            // still knows its number; otherwise it gets the uninstalled placeholder.
            if( accountContact != null && accountContact.getName().equals( receiverName ) )   // 주소록에 같은 이름으로 저장된 수신자
            {
                if( isContactExists( accountContact.getPhoneNumber() ) )
                {
                    loadRemoteImage(   accountContact != null ? accountContact.getThumbUrl() : "", receiverPicView );
                }
                else
                {
                    // 미설치 앱처리를 위한.
                    loadLocalImage( R.drawable.oitalk_profile_01_uninstall, receiverPicView );
                }
            }
            else  // 주소록에서 이름을 찾지 못한 경우
            {
                // hasAccountId is false for null, so a missing group member also gets the
                // uninstalled placeholder.
                if( hasAccountId( phoneGroupUser ) )
                {
                    loadRemoteImage( phoneGroupUser != null ? ( phoneGroupUser.getThumbUrl() ) : "", receiverPicView );
                }
                else
                {
                    loadLocalImage( R.drawable.oitalk_profile_01_uninstall, receiverPicView );
                }
            }
        }
        else  // 매장번호 처리
        {
            // loadRemoteImage turns an empty URL into the default picture, so an empty store URL
            // never reaches Picasso.
            loadRemoteImage(  isEmptyText( storeThumbUrl ) ? "" : storeThumbUrl, receiverPicView );
        }

        // The full sentence and the number to emphasize are both built from
        // formatPhoneNumber(regPhoneNumber), so the emphasized part matches the text it appears
        // in.
        if( explanationView != null )
        {
            // 기본 스타일을 적용하기 위해 SpannableStringBuilder에 적용
            SpannableStringBuilder  spannableString = CommonUtil.getSpannableString( this, String.format( getString( R.string.label_explanation ), formatPhoneNumber(regPhoneNumber) ), formatPhoneNumber(regPhoneNumber), R.color.oicall_explanation_reg_phone_color, Typeface.BOLD );
            explanationView.setText( spannableString );
        }

        if( callForMeView != null )
        {
            // 기본 스타일을 적용하기 위해 SpannableStringBuilder에 적용
            SpannableStringBuilder  spannableString = CommonUtil.getSpannableString( this, getString( R.string.label_explanation_callme_btn  ), getString( R.string.label_request_call_me_explanation  ), R.color.oicall_request_call_for_me_color, Typeface.BOLD );
            callForMeView.setText( spannableString );
        }

        initDotAnimations();

        // The chain is started last, after every dot view and animation it uses has been assigned.
        verticalSubDot1.startAnimation( firstDotAnim );
    }


    private void showErrorBox( String message )
    {
        // The box is shown only if App still lists this activity and it is not finishing.
        // Otherwise the message is dropped and nothing closes the screen.
        if( isActivityInStack() && ! isFinishing() )
        {
            MessageBox.showMessage( this,  getString( R.string.alert_warning ), message,  new BaseDialog.OnDialogClickListener() {
                                        @Override
                                        public void onBackPressed() {
                                            finish();
                                        }

                                        @Override
                                        public void onClick(int boxId, int button) {
                                            // Only button code -1 closes the screen; any other
                                            // button leaves it open.
                                            if (button == -1) {
                                                finish();
                                            }
                                        }
                                    }
            );
        }
    }


    //기본 프로필 이미지
    private void loadLocalImage( int resId, RoundedImageView targetView )
    {
        // The resource id is passed to Picasso with the installed-profile picture as both the
        // placeholder and the error image. Exceptions are printed and not rethrown.
        try
        {
            PicassoImageLoader.loadImage( resId, targetView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    //다운로드-
    private void loadRemoteImage(  String filePath, RoundedImageView targetView )
    {
        try
        {
            // An empty or null path falls back to the installed-profile drawable instead of
            // starting a network load.
            if( !TextUtils.isEmpty( filePath ) )
            {
                PicassoImageLoader.loadImage( filePath, targetView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install );
            }
            else
            {
                loadLocalImage( R.drawable.oitalk_profile_01_install, targetView );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 그룹의 대표번호로 발신을 요청하고 발신 화면을 띄운다.
     * @param errorCallback
     */
    private void requestGroupOicall(String groupId, String regPhoneNumber, final Receiver receiver, final Callbacks.Callback2 errorCallback)
    {
        // The API callback's tag is dropped, and only the code and the result are passed on.
        ApiClient.getInstance().groupOiCallRequest(groupId, regPhoneNumber, receiver, new Callbacks.Callback3()
        {
            @Override
            public void onDone(int errorCode, Object result, Object tag)
            {
                // The outgoing display is opened for every reply, success or error, before the
                // caller's callback runs. The receiver's name is passed under the key
                // "sender_name".
                Intent tmpIntent = new Intent( OicallWatingForConnectionActivity.this, OiCallOutgoingDisplayActivity.class );
                tmpIntent.putExtra( "sender_name", receiver.name );
                tmpIntent.putExtra( "phone_number", receiver.phone_e164 );
                // SINGLE_TOP together with CLEAR_TOP reuses a running
                // OiCallOutgoingDisplayActivity, delivering the intent to it instead of creating a
                // second instance.
                tmpIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );

                startActivity( tmpIntent );
                // A null callback is allowed; the display screen is still opened.
                if( errorCallback != null )
                    errorCallback.onDone( errorCode, result );
            }
        });
    }


    /***********************************************************************
     * Utility methods
     ***********************************************************************/
    private String toE164Number( String phoneNumber )
    {
        // Converts the number to E.164 using the nation reported by DeviceUtil.
        String ret = null;
        ret = DeviceUtil.getPhoneNumberE164( phoneNumber, DeviceUtil.getNation( this ));
        return ret;
    }




    private boolean isContactExists(String phoneNumber)
    {
        // Checks AccountContacts under the current account id for the given number.
        return AccountContacts.isExsit(App.getAccountId(), phoneNumber);
    }

    private boolean hasAccountId(GroupUser groupUser)
    {
        // True only for a non-null group user whose account_id is non-empty.
        if( groupUser == null  )
            return false;

        return TextUtils.isEmpty( groupUser.account_id ) ? false : true;
    }


    private boolean isActivityInStack()
    {
        // The check is by class name, so any instance of this activity that App has registered
        // counts.
        return App.isActivityStack( getClass().getName() ) ;
    }

}
