/*
 * Single-line field that filters typed text into a decimal amount. Its watcher records the text
 * before each change. After any change that alters the length, it runs formatedEditext, which
 * rewrites the text or rolls it back to that recorded value. The rules hold only while the watcher
 * is attached, and an optional upper limit is set with hasMaxAmount.
 */
package com.caltetix.marsbase.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.caltetix.marsbase.utils.BigDecimal;

public class AmountEditText extends EditText{

	
	/**
	 * beforeText is the text just before the latest change and is what invalid input is rolled
	 * back to.
	 */
	private String beforeText, textChanged;
	private BigDecimal maxAmount;
	private boolean isHasMaxAmount = false;
	private TextChangedListener textChangedListener;
	
	
	public AmountEditText(Context context) {
		this(context, null);
	}
	
	public AmountEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	
	private void init() {
		setSingleLine();
		textChangedListener = new TextChangedListener();
		addTextChangedListener(textChangedListener);
	}
	
	public void hasMaxAmount(BigDecimal amount) {
		isHasMaxAmount = true;
		maxAmount = amount;
	}
	
	/**
	 * After this no filtering or rollback happens at all.
	 */
	public void clearTextChangedListener() {
		removeTextChangedListener(textChangedListener);
	}
	
	// 仅能输入浮点小数
	public void formatedEditext(String s) {
		// Each setText here fires the watcher again, so the rewritten text is checked once more.
		// For example, ".." becomes ".", which as a single dot then becomes "".
		textChanged = s.trim(); // 删除首尾的空格
		int size = textChanged.length(); // 字符的长度
		if (size == 0) // 输入内容为空的处理
			setText("");
		else if (size == 1) { // 输入一个字符的处理
			if (textChanged.equals("."))
				setText("");
		} else {
			if (textChanged.indexOf("00") == 0) { // 首位输入了00的处理
				setText("0");
			}
			else if(textChanged.contains("..")) {
				setText(textChanged.replace("..", "."));
			}else {
				if(textChanged.contains(".")) {
					int dotIndex = textChanged.indexOf(".");
					// Rolls back when more than two digits follow the dot or a second dot appears.
					// For "12.345" the dot is at 2, and 2 + 3 = 5 is less than the length 6.
					if (dotIndex != -1 && ((dotIndex+3) < textChanged.length()
							|| dotIndex != textChanged.lastIndexOf("."))) {
						setText(beforeText);
						return;
					}
				}
				
				if(isHasMaxAmount) {
					// The limit is compared as floats, through maxAmount.floatValue().
					float curText = Float.parseFloat(textChanged);
					if(curText > maxAmount.floatValue()) {
						setText(beforeText);
					}
				}
				setSelection(getText().length());
			}
		}
	}
	
	private class TextChangedListener implements TextWatcher{
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			beforeText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Equal before and count means a same-length replacement, so only the cursor moves to
			// the end.
			if(before == count){
				setSelection(s.length());
			}else{
				formatedEditext(s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	
}
