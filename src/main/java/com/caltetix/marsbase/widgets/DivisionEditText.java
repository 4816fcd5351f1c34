/*
 * Number-only single-line field that shows digits in groups. After each change its watcher strips
 * the separator into inputText. When the length changed, it rewrites the text with insertString
 * after every numberSpace characters, so getInputText returns the digits without separators.
 */
package com.caltetix.marsbase.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class DivisionEditText extends EditText{

	private static final String DEFAULT_INSERT_STRING = " ";
	private static final int DEFAULT_NUMBER_SPACE = 4;
	private String insertString;
	private int numberSpace;
	private CharSequence inputText = "";
	
	public DivisionEditText(Context context) {
		this(context, null);
	}
	
	public DivisionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Must be positive, as formatInputText uses it as a modulus.
	 */
	public void setNumberSpace(int numberSpace) {
		this.numberSpace = numberSpace;
	}

	public String getInputText() {
		return inputText.toString();
	}

	/**
	 * replaceAll treats this value as a regular expression when stripping it.
	 */
	public void setInsertString(String insertString) {
		this.insertString = insertString;
	}
	
	private void init() {
		insertString = DEFAULT_INSERT_STRING;
		numberSpace = DEFAULT_NUMBER_SPACE;
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setSingleLine();
		addTextChangedListener(new DivisionWatcher());
	}
	
	private class DivisionWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The reformatting setText re-enters here. "12345" becomes "1234 5", which replaces 5
			// characters with 6 and formats again to the same text. The second setText has equal
			// counts, so it lands in this branch and the cycle stops.
			if(before == count){
				inputText = s.toString().replaceAll(insertString, "");
				setSelection(s.toString().length());
			}else{
				inputText = s.toString().replaceAll(insertString, "");
				formatInputText(inputText);
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	
	private void formatInputText(CharSequence charSequence) {
		StringBuffer sBuffer = new StringBuffer();
		for(int i = 0;i<charSequence.length();i++){
			// A separator goes before every character whose index is a nonzero multiple of
			// numberSpace; with 4, "123456789" becomes "1234 5678 9".
			if(i != 0 && i%numberSpace == 0){
				sBuffer.append(insertString).append(charSequence.charAt(i));
			}else {
				sBuffer.append(charSequence.charAt(i));
			}
		}
		setText(sBuffer.toString());
		setSelection(sBuffer.toString().length());
	}
	
	
}
