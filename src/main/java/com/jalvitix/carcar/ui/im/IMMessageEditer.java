/*
 * A chat input bar inflated from a layout. It holds a text field with a send button, a switch
 * between typing and a hold-to-talk voice button, a panel of extra actions and an expression
 * panel. Clicks and gestures are forwarded to the IMMessageEditerListener the host sets, and each
 * call first checks that the listener is not null. The send button and the resource button swap
 * visibility depending on whether the field holds text. The extra-action and expression panels are
 * shown one at a time, after a short delay once the keyboard is hidden.
 */
package com.jalvitix.carcar.ui.im;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.expression.ExpressionView;
import com.jalvitix.carcar.util.KeyBoardUtil;

public class IMMessageEditer extends LinearLayout implements View.OnClickListener, ExpressionView.ExpressionListener {
	boolean isRecording = false;
	private EditText textView;
	private Button faceButton;
	private Button sendButton;
	private Button selectResourceButton;
	private View moreFunctionView;
	private Button cameraButton;
	private Button photoButton;
	private Button voiceButton;
	private Button selectTypeButton;
	private IMMessageEditerListener editerListener;
	private Button locationButton;
	private ExpressionView expressionView;
	
	public IMMessageEditer(Context context,AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
		// which is why the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.message_editer, this,true);
		sendButton = (Button)findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
		selectResourceButton = (Button)findViewById(R.id.select_resource);
		selectResourceButton.setOnClickListener(this);
		faceButton = (Button)findViewById(R.id.face_button);
		faceButton.setOnClickListener(this);
		moreFunctionView = findViewById(R.id.more_function);
		// Both panels start hidden, and only the click handlers below reveal them.
		moreFunctionView.setVisibility(GONE);
		
		expressionView = (ExpressionView)findViewById(R.id.expression_view);
		expressionView.setVisibility(GONE);
		expressionView.setListener(this);
		
		
		locationButton = (Button)findViewById(R.id.location_button);
		locationButton.setOnClickListener(this);
		cameraButton = (Button)findViewById(R.id.camera_button);
		cameraButton.setOnClickListener(this);
		photoButton = (Button)findViewById(R.id.photo_button);
		photoButton.setOnClickListener(this);
		
		selectTypeButton = (Button)findViewById(R.id.select_type);
		selectTypeButton.setOnClickListener(this);
		
		voiceButton = (Button)findViewById(R.id.voice_button);
		// A long press starts recording. It notifies the listener, then installs a temporary touch
		// listener that waits for the finger to lift.
		voiceButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				//开始录音
				if(editerListener !=null){
					editerListener.messageWillTakeVoice();
				}
				voiceButton.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Lifting the finger ends recording and removes this touch listener, so
						// each recording needs a fresh long press. It returns false so the button
						// still handles the event normally.
						if(v == voiceButton && event.getAction() == MotionEvent.ACTION_UP){
							//结束录音
							Log.v("voice", " up!");
							if(editerListener !=null){
								editerListener.messageShouldEndVoice();
							}
							//释放监听
							voiceButton.setOnTouchListener(null);
						}
						return false;
					}
				});
				
				// Returning true consumes the long press so no ordinary click follows it.
				return true;
			}
		});
		
		textView = (EditText) findViewById(R.id.editText);
		// Touching the field closes both panels after 150 ms. Returning false lets the EditText
		// still take focus and bring up the keyboard.
		textView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					moreFunctionView.postDelayed(new Runnable() {
						@Override
						public void run() {
							moreFunctionView.setVisibility(GONE);
							expressionView.setVisibility(GONE);
						}
					}, 150);
				}
				return false;
			}
		});
		
		textView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text shows send and hides the resource button, and an empty field does the
				// reverse. INVISIBLE keeps the hidden button's space, so the bar does not shift.
				if(s.length() > 0){
					sendButton.setVisibility(VISIBLE);
					selectResourceButton.setVisibility(INVISIBLE);
				}else{
					sendButton.setVisibility(INVISIBLE);
					selectResourceButton.setVisibility(VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	
	
	public void hideKeyBoard(){
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(this.textView.getWindowToken(),0);
	}
	
	public void showKeyBoard(){
		// Focus goes to the text field first so the keyboard that appears types into it.
		textView.requestFocus();
		InputMethodManager imm = (InputMethodManager)getContext() 
		                .getSystemService(Context.INPUT_METHOD_SERVICE); 

		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	public IMMessageEditerListener getEditerListener() {
		return editerListener;
	}
	
	public void setEditerListener(IMMessageEditerListener editerListener) {
		this.editerListener = editerListener;
	}


	@Override
	public void onClick(View v) {
		if(v == sendButton){
			// Empty text is not passed to the listener, but the field is cleared in both cases.
			if(textView.getEditableText().toString().length() > 0){
				if(editerListener != null){
					editerListener.messageEdterWillSendText(textView.getEditableText().toString());
				}
			}
			textView.setText("");
		}else if(v == selectResourceButton){
			// The keyboard is hidden first and the panel appears 100 ms later, closing the
			// expression panel. If the panel is already showing it is hidden at once.
			hideKeyBoard();
			if(moreFunctionView.getVisibility() == GONE ){
				moreFunctionView.postDelayed(new Runnable() {
				
					@Override
					public void run() {
						moreFunctionView.setVisibility(VISIBLE);
						expressionView.setVisibility(GONE);
					}
				}, 100);
			}else{
				moreFunctionView.setVisibility(GONE);
			}
			
		}else if(v == selectTypeButton){
			// The voice button's visibility decides the current mode. Switching to voice hides the
			// keyboard and text field and changes the icon to a keyboard, and switching back
			// reverses all three.
			if(voiceButton.getVisibility() == GONE ){
				hideKeyBoard();
				textView.setVisibility(GONE);
				voiceButton.setVisibility(VISIBLE);
				selectTypeButton.setBackgroundResource(R.drawable.keyboard);
			}else{
				textView.setVisibility(VISIBLE);
				voiceButton.setVisibility(GONE);
				selectTypeButton.setBackgroundResource(R.drawable.message_editer_select_voice);
			}
		}else if(v == cameraButton){
			if(editerListener != null){
				editerListener.messageWillTakePhoto();
			}
		}else if(v == photoButton){
			if(editerListener != null){
				editerListener.messageWillSelectPhoto();
			}
		}else if(v == faceButton){
			

	        // Follows the same pattern as the resource button: hide the keyboard, then after 100
	        // ms show the expression panel and close the extra-action panel.
	        if(expressionView.getVisibility() == View.GONE) {
	           //隐藏软键盘
	            KeyBoardUtil.hiddenKeyBoard(getContext(), this);
	            expressionView.postDelayed(new Runnable() {
					@Override
					public void run() {
						//显示表情键盘UI
			            expressionView.setVisibility(View.VISIBLE);
			            moreFunctionView.setVisibility(View.GONE);
					}
				}, 100);
	            
	        } else {
	            expressionView.setVisibility(View.GONE);
      	}
		}
	}
	 /**
	  * Lets the host close the extra-action panel and check whether it is open.
	  */
	 public void hideMoreFunctionBar(){
		 moreFunctionView.setVisibility(GONE);
	 }
	 
	 public boolean isMoreFunctionBarVisible(){
		 return (moreFunctionView.getVisibility() == VISIBLE);
	 }


	@Override
	public void expressionDidInput(String code) {
		// The code is appended at the end of the text, not at the cursor. The change fires the
		// text watcher, so the send button appears.
		textView.append(code);
	}
}
