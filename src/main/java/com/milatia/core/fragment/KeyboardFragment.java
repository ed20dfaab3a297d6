/*
 * Mirrors a text field to the TV's on-screen keyboard. onResume picks a keyboard handler from the
 * TV's reported keyboard state and caps input at that handler's length limit. While isUserWriting
 * is true, the TextWatcher turns edits into handler calls: a typed or inserted character sends the
 * whole text, and removals send one or more delete keys. afterTextChanged puts a zero-width
 * character back into an empty field and reverts multi-character inserts and characters the TV
 * cannot take. The Done key or a tap on the layout closes the keyboard through the activity.
 */
package com.milatia.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.handler.HTMLKeyboardHandler;
import com.milatia.core.handler.KeyboardBaseHandler;
import com.milatia.core.handler.UnknownKeyboardHandler;
import com.milatia.core.handler.WidgetKeyboardHandler;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TV.KeyboardState;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.vox.milatia.R;

public class KeyboardFragment extends BaseFragment {
	
	private EditText txtInput;
	/**
	 * Text before the latest change, used by afterTextChanged to undo a rejected edit.
	 */
	private String previousString=""; 
	/**
	 * Kept in an otherwise empty field so that a backspace still removes a character and triggers
	 * a delete.
	 */
	public static String ZERO_WIDTH_CHAR = "\u200B";
	public  KeyboardBaseHandler keyboardHandler;
	InputMethodManager keyboard = null;
	/**
	 * onTextChanged forwards edits to the TV only while this is true.
	 */
	public  boolean isUserWriting = false;
	
	@Override
	public void onResume(){
		
		System.out.println("KeyboardFragment onResume");
		super.onResume();
		// Must run before the filter below, which reads the handler's lengthLimit;
		// handleKeyboardStatus always leaves a non-null handler.
		handleKeyboardStatus();
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(keyboardHandler.lengthLimit);
		// Replaces any existing input filters with this single length limit.
		txtInput.setFilters(FilterArray);
	}
	
	@Override
	public void onPause(){
		
		super.onPause();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		System.out.println("KeyboardFragment onCreateView");
		
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		View view = inflater.inflate(R.layout.fragment_keyboard, container, false);	
		super.onCreate(savedInstanceState);
		    
		RelativeLayout keyboardlayLayout = (RelativeLayout) view.findViewById(R.id.keyboardlayout);
		keyboardlayLayout.setOnClickListener(layoutClickListener);
		txtInput = (EditText) view.findViewById(R.id.txtInput);
		txtInput.addTextChangedListener(watcher);
		txtInput.setOnEditorActionListener(txtInputActionListener);
		return view;
		
	}
	
	View.OnClickListener layoutClickListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                { 
                	// Tapping the layout closes with false; the Done key closes with true.
                	activity.closeKeyboard(false);
                
                }
            };
	
	
	 TextWatcher watcher = new TextWatcher() {  	
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,int after) {
         	previousString=s.toString();      
         }
         
         @Override
         public void onTextChanged(CharSequence s, int start, int before,int count) {
        		
         	if(keyboardHandler!=null && isUserWriting ){
         		
               	 if(s.length() > 1 && count == 1){
               		 keyboardHandler.sendMessageToTV(s);  // handles the autocomplete case as well
               	 }
               	 else if(before == 1 && count == 0){  // for backspace
               			keyboardHandler.handleDeleteKey(); 
               	 }
               	 else{
               		 // Replacements that remove two to four characters while inserting some send
               		 // nothing: before 3 and count 1 gives 2 and no deletes.
               		 int numberOfdeletedChars = before - count;
               		 System.out.println("numberOfdeletedChars : " + numberOfdeletedChars);
               		 // Removals of more than four characters, or of several characters with nothing
               		 // inserted, are replayed as that many deletes.
               		 // For example, before 7 and count 2 sends 5.
               		 if(numberOfdeletedChars > 4 || (count == 0 && numberOfdeletedChars > 1)){
               			 for(int i = 0 ; i < numberOfdeletedChars ; i++)
               				 keyboardHandler.handleDeleteKey();
               		 }
               	 }
             		
         	}
            else {
	         		// the input starts with a zero width char so backspace works on an empty field
	                System.out.println("KEYBOAR NULLLL or txtInput set at the begining with zero with character \u200b(8203)");
	         }
                
             
         }
         
         @Override
         public void afterTextChanged(Editable s) {
          
         	// After the field empties, the zero-width character is put back with the cursor after
         	// it; this setText runs the watcher again with one character added, which sends
         	// nothing.
         	if(s.length() == 0){      //for backspace
         		txtInput.setText(ZERO_WIDTH_CHAR);
         		txtInput.setSelection(txtInput.getText().toString().length());
         	}
         	else if(s.length() > 1 ){  //for autocomplete where word characters length should be more than 1 (for backspace)
         		char newCharacter = s.charAt((s.length() -1));
         		String  unicodeCharacter = Integer.toString(newCharacter );
         		boolean charSupported=true;
         		TV tv = VSSuperTVCommunicator.getInstance().getTV(); 
         		if (tv != null && keyboardHandler!=null ){
            	   		 charSupported =tv.supportsUnicode(newCharacter,keyboardHandler.getKeyboardType());	   		        	 
         			// Reverts when more than one character arrives at once or the last character
         			// is unsupported; going from 3 to 6 characters is reverted. No check is made
         			// without a TV or a handler.
         			if(s.length() - previousString.length() > 1 || ! charSupported){
             			txtInput.setText(previousString);
             			txtInput.setSelection(txtInput.getText().toString().length());
             			showUnSupportedError();
             		} 
         		}
         	}
         }
    };
    
    private void showUnSupportedError(){
    	Toast toast = Toast.makeText(activity, getString(R.string.special_character_error), Toast.LENGTH_LONG);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
    
    TextView.OnEditorActionListener txtInputActionListener = new TextView.OnEditorActionListener() {
	
		@Override
		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
			boolean handled = false;
			// Only the Done action is handled; other actions return false and keep their default
			// behaviour.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the activity closes the keyboard screen.
				keyboard.toggleSoftInputFromWindow(txtInput.getWindowToken(), 0,0);
				activity.closeKeyboard(true);
				handled = true;
			}
			return handled;
		}
    };
    
    public void handleKeyboardStatus(){
    	
    	KeyboardState localKeyboardStatus = null;
    	
    	// With no TV the state stays null and falls through to the unknown-state handler.
    	if(tvCommunicator.getTV() != null){
    		localKeyboardStatus = tvCommunicator.getTV().getKeyboardStatus();
    	}
    	// Any previous handler is dropped, and exactly one new one is assigned below.
    	keyboardHandler = null;
    	if(localKeyboardStatus == KeyboardState.OPEN_WIDGET){
        	keyboardHandler =  new WidgetKeyboardHandler();
        }
        else if(localKeyboardStatus == KeyboardState.OPEN_HTML){
        	keyboardHandler = new HTMLKeyboardHandler();
        }
        else{
        	// Unknown state
        	keyboardHandler = new UnknownKeyboardHandler();
        	
        }
    }
    
    
}
