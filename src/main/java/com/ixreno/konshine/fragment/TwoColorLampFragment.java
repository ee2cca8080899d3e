/*
 * Turns the controls for a cold/warm white lamp into one-byte commands and passes each one to
 * OnWriteDataListener.onWriteData. newInstance stores the device type and address, and onAttach
 * reads them back. onCreateView calls initView, which binds the views, applies the theme styles,
 * shows or hides the party and voice controls by device type and tags each control with its
 * command byte. onClick, the wheel's item listener and onSpringback then read those tags or choose
 * a step command. A global layout listener, added in onCreateView and removed in onDestroyView,
 * keeps the wheel at 70% of the shorter screen side. setLampView, setEnableView and setVoiceFlag
 * let the host show the connection, enabled and voice states.
 */
package com.ixreno.konshine.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.Constants;
import com.ixreno.konshine.view.ArcProgressView;
import com.ixreno.konshine.view.RoundImageView;
import com.ixreno.konshine.view.RoundMenuView;

public class TwoColorLampFragment extends Fragment implements View.OnClickListener,
                                                ViewTreeObserver.OnGlobalLayoutListener,
                                                ArcProgressView.OnSpringbackListener
{
    /**
     * initView looks up every view id it binds in this layout, so the layout must contain all of
     * them.
     */
    private static final int layoutResID = R.layout.fragment_white_light;
    /**
     * Read from the arguments in onAttach. initView treats 0, 1 and 2 alike: no party button, and
     * the voice panel is hidden but keeps its space. Type 100 shows the voice panel, and 101 shows
     * the party button and removes the voice panel; any other value leaves the layout's own
     * visibility.
     */
    int devType;
    String devAddr;
    private Activity activity;
    /**
     * Receives every command byte. It is null until setOnWriteDataListener is called, and each
     * send path checks it, so commands are dropped while it is unset.
     */
    private OnWriteDataListener mListener;

    RoundImageView img_two_lamp_status;//灯当前状态
    RoundMenuView roundDirectionKeyboard;
    ArcProgressView arcProgressLuminance,arcProgressColdWarm;//亮度,色温进度条
    //场景模式
    Button but_party,but_galaxy,but_sleep;
    //色温模式
    Button but_cold,but_natural,but_warm;
    //亮度模式
    Button but_light_10,but_light_50,but_light_100;
    /**
     * Last value passed to setLampView, false until first set. initView reapplies it, so a state
     * given before the view exists is not lost.
     */
    boolean connect;
    /**
     * Not read anywhere.
     */
    int oldProgress;


    /**
     * The device type and address go into the arguments bundle so onAttach can read them back
     * whenever the framework recreates the fragment.
     */
    public static TwoColorLampFragment newInstance(int type, String devAddr)
    {
        TwoColorLampFragment fragment = new TwoColorLampFragment();
        Bundle args = new Bundle();
        args.putInt("DEV_TYPE", type);
        args.putString("DEV_ADDR", devAddr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Like the argument reads below, this assumes creation through newInstance and attachment
        // to an Activity; otherwise the cast or the argument read throws.
        this.activity = (Activity) context;
        this.devType = getArguments().getInt("DEV_TYPE");
        this.devAddr = getArguments().getString("DEV_ADDR");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(layoutResID, container, false);
        initView(view);
        // The listener fires on every layout pass; the wheel is resized only when the screen size gives a new size.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Removed here while getView still returns the view, before super tears it down, so the
        // listener added in onCreateView does not outlive the view.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroyView();
    }

    //主界面控件
    LinearLayout linearKey_0,linearKey_1;
    /**
     * linearKey_0 and linearKey_1 above are the two key panels that onClick swaps: fine-tuning
     * shows linearKey_1, and return shows linearKey_0.
     */
    ImageView img_return,img_fine_tuning;//返回,微调
    ImageView img_onoff;//状态
    Button but_fine_tuning;
    LinearLayout linear_switch_voice;//音控
    ImageView img_voice_state;//音控状态
    //微调控件
    TextView text_cold_warm,text_luminance;
    TextView textMinus_0,textPlus_0;
    TextView textMinus_1,textPlus_1;

    /**
     * 转盘点击监听
     */
    private RoundMenuView.OnItemClickListener roundMenuItemClickListener = new RoundMenuView.OnItemClickListener() {
        // index is the wheel sector pressed, and its tag, set in initView, is the command byte; a
        // zero tag sends nothing.
        @Override public void onItemClick(int index) {
            byte cmd = (byte) roundDirectionKeyboard.getRoundMenu(index).getTag();
            if(cmd != 0 && mListener != null)
                mListener.onWriteData(cmd, null,false);
        }
    };

    /**
     * 控件初始化
     * @param view
     */
    private void initView(View view)
    {
        // 找到按键
        roundDirectionKeyboard = view.findViewById(R.id.roundDirectionKeyboard);
        //白灯场景
        but_party = view.findViewById(R.id.but_party);
        but_galaxy = view.findViewById(R.id.but_galaxy);
        but_sleep = view.findViewById(R.id.but_sleep);
        //白灯色温
        but_cold = view.findViewById(R.id.but_cold);
        but_natural = view.findViewById(R.id.but_natural);
        but_warm = view.findViewById(R.id.but_warm);
        //亮度[百分比]
        but_light_10 = view.findViewById(R.id.but_light_10);
        but_light_50 = view.findViewById(R.id.but_light_50);
        but_light_100 = view.findViewById(R.id.but_light_100);
        //音控
        linear_switch_voice = view.findViewById(R.id.linear_switch_voice);
        img_voice_state = view.findViewById(R.id.img_voice_state);
        //开关,微调
        img_onoff = view.findViewById(R.id.img_onoff);
        but_fine_tuning = view.findViewById(R.id.but_fine_tuning);
        img_fine_tuning = view.findViewById(R.id.img_fine_tuning);
        img_return = view.findViewById(R.id.img_return);
        linearKey_0 = view.findViewById(R.id.linearKey_0);
        linearKey_1 = view.findViewById(R.id.linearKey_1);
        arcProgressColdWarm = view.findViewById(R.id.arcProgressColdWarm);
        arcProgressLuminance = view.findViewById(R.id.arcProgressLuminance);


        // Themes 0 and 1 have their own transparent button styles, and any other theme id uses the
        // dark set.
        if (KonshineApplication.getThemeID() == 0) {
            but_galaxy.setBackgroundResource(R.drawable.fillet_transparent_button_style);
            but_sleep.setBackgroundResource(R.drawable.fillet_transparent_button_style);
            but_party.setBackgroundResource(R.drawable.fillet_transparent_button_style);
            //音控
            linear_switch_voice.setBackgroundResource(R.drawable.fillet_transparent_button_style);
            //色温
            but_cold.setBackgroundResource(R.drawable.fillet_transparent_button_style);
            but_natural.setBackgroundResource(R.drawable.fillet_transparent_button_style);
            but_warm.setBackgroundResource(R.drawable.fillet_transparent_button_style);
            //亮度[百分比]
            but_light_10.setBackgroundResource(R.drawable.fillet_transparent_button_style);
            but_light_50.setBackgroundResource(R.drawable.fillet_transparent_button_style);
            but_light_100.setBackgroundResource(R.drawable.fillet_transparent_button_style);

        } else if (KonshineApplication.getThemeID() == 1) {
            but_galaxy.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);
            but_sleep.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);
            but_party.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);
            //音控
            linear_switch_voice.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);
            //色温
            but_cold.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);
            but_natural.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);
            but_warm.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);
            //亮度[百分比]
            but_light_10.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);
            but_light_50.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);
            but_light_100.setBackgroundResource(R.drawable.sky_blue_fillet_transparent_button_style);

        } else {
            but_galaxy.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
            but_sleep.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
            but_party.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
            //音控
            linear_switch_voice.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
            //色温
            but_cold.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
            but_natural.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
            but_warm.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
            //亮度[百分比]
            but_light_10.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
            but_light_50.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
            but_light_100.setBackgroundResource(R.drawable.dark_fillet_transparent_button_style);
        }


        // 按设备类型显示场景与音控按键
        if(devType == 0) {
            but_party.setVisibility(View.GONE);
            //音控
            linear_switch_voice.setVisibility(View.INVISIBLE);
            linear_switch_voice.setEnabled(false);
        } else if(devType == 1) {
            but_party.setVisibility(View.GONE);
            //音控
            linear_switch_voice.setVisibility(View.INVISIBLE);
            linear_switch_voice.setEnabled(false);
        } else if(devType == 2) {
            but_party.setVisibility(View.GONE);
            //音控
            linear_switch_voice.setVisibility(View.INVISIBLE);
            linear_switch_voice.setEnabled(false);
        } else if(devType == 100) {
            but_party.setVisibility(View.GONE);
            //音控
            linear_switch_voice.setVisibility(View.VISIBLE);
            linear_switch_voice.setEnabled(true);
        } else if (devType == 101) {
            but_party.setVisibility(View.VISIBLE);
            //音控
            linear_switch_voice.setVisibility(View.GONE);
            linear_switch_voice.setEnabled(false);
        }


        // 绑定菜单ID
        roundDirectionKeyboard.setTag(Constants.CMD_OPEN_CLOSE);
        // Sectors 0 and 2 step the colour temperature up and down, and 1 and 3 step the brightness
        // down and up, each with its matching label and arrow. The wheel's own tag, set just
        // above, is the on/off command that the roundDirectionKeyboard case in onClick sends.
        roundDirectionKeyboard.getRoundMenu(0).setTag(Constants.CMD_COLOUR_ADD);
        roundDirectionKeyboard.getRoundMenu(1).setTag(Constants.CMD_BRIGHTNESS_SUB);
        roundDirectionKeyboard.getRoundMenu(2).setTag(Constants.CMD_COLOUR_SUB);
        roundDirectionKeyboard.getRoundMenu(3).setTag(Constants.CMD_BRIGHTNESS_ADD);
        roundDirectionKeyboard.getRoundMenu(0).setStrokeSize(0);
        roundDirectionKeyboard.getRoundMenu(0).setText(getResources().getString(R.string.color_cool));
        roundDirectionKeyboard.getRoundMenu(0).setDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
        roundDirectionKeyboard.getRoundMenu(1).setStrokeSize(0);
        roundDirectionKeyboard.getRoundMenu(1).setText(getResources().getString(R.string.color_dark));
        roundDirectionKeyboard.getRoundMenu(1).setDrawable(getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        roundDirectionKeyboard.getRoundMenu(2).setStrokeSize(0);
        roundDirectionKeyboard.getRoundMenu(2).setText(getResources().getString(R.string.color_warm));
        roundDirectionKeyboard.getRoundMenu(2).setDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp));
        roundDirectionKeyboard.getRoundMenu(3).setStrokeSize(0);
        roundDirectionKeyboard.getRoundMenu(3).setText(getResources().getString(R.string.color_bright));
        roundDirectionKeyboard.getRoundMenu(3).setDrawable(getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));

        //场景
        but_party.setTag(Constants.CMD_PARTY_MODE);//派对
        // These tags are what onClick sends, so each one must stay a Byte and its view must stay
        // in the case list there.
        but_galaxy.setTag(Constants.CMD_GALAXY_MODE);//星空
        but_sleep.setTag(Constants.CMD_GOODNIGHT_MODE);//睡眠
        //色温
        but_cold.setTag(Constants.CMD_COOLWHITE_MODE);//冷白平
        but_natural.setTag(Constants.CMD_DAYLIGHT_MODE);//正白平
        but_warm.setTag(Constants.CMD_WARMWHITE_MODE);//暖白平
        //亮度(百分比)
        but_light_10.setTag(Constants.CMD_BRIGHTNESS_10);//百分之10
        but_light_50.setTag(Constants.CMD_BRIGHTNESS_50);//百分之50
        but_light_100.setTag(Constants.CMD_BRIGHTNESS_100);//百分之100
        //音控
        linear_switch_voice.setTag(Constants.CMD_SOUND_MUSIC);
        //开关灯
        img_onoff.setTag(Constants.CMD_OPEN_CLOSE);

        // 设置回调函数
        roundDirectionKeyboard.setOnCoreMenuClickListener(this);
        // Sector presses go to roundMenuItemClickListener, while the core press, registered just
        // above, comes back to onClick.
        roundDirectionKeyboard.setOnItemClickListener(roundMenuItemClickListener);


        //场景
        but_party.setOnClickListener(this);
        but_galaxy.setOnClickListener(this);
        but_sleep.setOnClickListener(this);
        //色温
        but_cold.setOnClickListener(this);
        but_natural.setOnClickListener(this);
        but_warm.setOnClickListener(this);
        //亮度(百分比)
        but_light_10.setOnClickListener(this);
        but_light_50.setOnClickListener(this);
        but_light_100.setOnClickListener(this);
        //音控
        linear_switch_voice.setOnClickListener(this);
        //开关灯,微调
        img_onoff.setOnClickListener(this);
        but_fine_tuning.setOnClickListener(this);
        img_fine_tuning.setOnClickListener(this);
        img_return.setOnClickListener(this);
        arcProgressColdWarm.setOnSpringbackListener(this);
        // Both arcs report through onSpringback, which tells them apart by view id.
        arcProgressLuminance.setOnSpringbackListener(this);
        // 设置默认显示
        setLampView(connect);
    }

    /**
     * Command views send their tag, while the fine-tuning and return views only swap the visible
     * key panel and send nothing.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            //控制按钮
            case R.id.but_party:
            case R.id.but_galaxy:
            case R.id.but_sleep:
            case R.id.but_cold:
            case R.id.but_natural:
            case R.id.but_warm:
            case R.id.but_light_10:
            case R.id.but_light_50:
            case R.id.but_light_100:
            case R.id.linear_switch_voice:
            //开关灯
            case R.id.img_onoff:
            case R.id.roundDirectionKeyboard:
                // Every view in these cases must carry a Byte tag, or the cast throws.
                byte cmd = (byte) view.getTag();
                // A zero tag means no command, and a missing listener drops the command.
                if(cmd != 0 && mListener != null)
                    mListener.onWriteData(cmd, null,false);
                break;
            //微调按钮
            case R.id.but_fine_tuning:
            case R.id.img_fine_tuning:
                // Fine-tuning hides the first key panel and shows the second; img_return below
                // reverses this.
                linearKey_0.setVisibility(View.GONE);
                linearKey_1.setVisibility(View.VISIBLE);
                break;
            //返回按钮
            case R.id.img_return:
                linearKey_0.setVisibility(View.VISIBLE);
                linearKey_1.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * 滚动条处理
     */
    @Override
    public void onSpringback(ArcProgressView arcProgressView, boolean increase)
    {
        // Picks a step command from which arc sprang back and in which direction. For example, the
        // colour-temperature arc with increase true sends CMD_COLOUR_ADD, and the brightness arc
        // with increase false sends CMD_BRIGHTNESS_SUB; any other view leaves cmd at 0, so nothing
        // is sent.
        int cmd = 0;
        if(arcProgressView.getId() == R.id.arcProgressColdWarm)
        {
            cmd = increase==true?Constants.CMD_COLOUR_ADD:Constants.CMD_COLOUR_SUB;
            Log.e("onSpringback", "色温" + (increase==true?"加":"减"));
        }
        else if(arcProgressView.getId() == R.id.arcProgressLuminance)
        {
            cmd = increase==true?Constants.CMD_BRIGHTNESS_ADD:Constants.CMD_BRIGHTNESS_SUB;
            Log.e("onSpringback", "亮度" + (increase==true?"加":"减"));
        }

        // The int is narrowed back to a byte for the listener, the same type the button tags
        // carry.
        if(cmd != 0 && mListener != null)
            mListener.onWriteData((byte)cmd, null,false);
    }

    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass of the fragment's view; setViewLayoutParams keeps this cheap
        // by changing the params only when the size differs.
        setViewLayoutParams();
    }

    /**
     * 设置数据写入监听
     * @param mListener
     */
    public void setOnWriteDataListener(OnWriteDataListener mListener)
    {
        // May be set before or after the view exists, because every send path reads the field at
        // the moment of the event.
        this.mListener = mListener;
    }

    /**
     * 设置所有控件是否可用
     */
    public void setEnableView(boolean enable){
        //状态
        img_onoff.setEnabled(enable);
        //白灯场景
        but_galaxy.setEnabled(enable);
        // Must be called after the view exists, since nothing here is null-checked. The wheel, the
        // fine-tuning views and the return view are not touched, so wheel presses still reach
        // onClick and roundMenuItemClickListener whatever enable is.
        but_party.setEnabled(enable);
        but_party.setEnabled(enable);
        linear_switch_voice.setEnabled(enable);
        but_sleep.setEnabled(enable);
        //白灯色温
        but_cold.setEnabled(enable);
        but_natural.setEnabled(enable);
        but_warm.setEnabled(enable);
        //亮度[百分比]
        but_light_10.setEnabled(enable);
        but_light_50.setEnabled(enable);
        but_light_100.setEnabled(enable);
        //进度条
        arcProgressColdWarm.setEnabled(enable);
        arcProgressLuminance.setEnabled(enable);
    }


    /**
     * 音控
     */
    public void setVoiceFlag(boolean status,boolean type){
        // Does nothing before the view exists. status shows or hides the icon, and when it is
        // shown, type picks the microphone-on or microphone-off drawable.
        if(img_voice_state!=null) {
            if(status){
                img_voice_state.setVisibility(View.VISIBLE);
                img_voice_state.setImageResource(type==true?R.drawable.ic_mic_on_24dp:R.drawable.ic_mic_off_24dp);
            }else{
                img_voice_state.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 刷新灯当前状态
     */
    public void setLampView(boolean connect) {
        // A connected lamp fills the four sectors and the core with control_tabs_back, and
        // otherwise they turn transparent. Before the view exists only the flag is stored, and
        // initView applies it later.
        if(roundDirectionKeyboard != null) {
            int color = getResources().getColor(connect == true ? R.color.control_tabs_back : android.R.color.transparent);
            roundDirectionKeyboard.getRoundMenu(0).setSolidColor(color);
            roundDirectionKeyboard.getRoundMenu(1).setSolidColor(color);
            roundDirectionKeyboard.getRoundMenu(2).setSolidColor(color);
            roundDirectionKeyboard.getRoundMenu(3).setSolidColor(color);
            roundDirectionKeyboard.setCoreMenuColor(color, true);
        }
        this.connect = connect;
    }


    /**
     * 设置控件的布局比例
     */
    private void setViewLayoutParams()
    {
        // 获得显示屏大小, 并设置转盘按键大小
        Point point = BasicsUtil.getDisplaySize(getContext());
        // Takes 70% of the shorter screen side, truncated to an int by the compound assignment; a
        // 1080x1920 display gives 756 pixels for both width and height, which keeps the wheel
        // square.
        int width = point.x <= point.y ? point.x : point.y;
        width *= 0.7f; // 转盘按键大小为屏幕的0.7
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)roundDirectionKeyboard.getLayoutParams();
        // Only a new size asks for another layout pass; resetting the same size on every pass never lets the layout settle.
        if (linearParams.width != width || linearParams.height != width) {
            linearParams.width  = width;
            linearParams.height = width;
            roundDirectionKeyboard.setLayoutParams(linearParams);
        }
    }
}
