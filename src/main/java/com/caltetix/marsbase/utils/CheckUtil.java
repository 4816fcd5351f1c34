/*
 * Input validators for account and payment forms: each method runs its checks in a fixed order and
 * throws a CheckException with the code and message of the first CheckResultEnum entry that fails,
 * returning normally only when all pass. Blank tests use StringUtil and pattern tests use
 * ValidatorUtil.matches. Registration and passwordless login start with checkPhoneNumAndCode and
 * then add their own checks, so the order decides which single message the user sees.
 */
package com.caltetix.marsbase.utils;

import com.caltetix.marsbase.data.CreditCardProvider;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;

public class CheckUtil {
	public static void checkPassword(String password, String passwordAgain)
			throws CheckException {

		if (StringUtil.isNullOrWhiteSpace(password)
				|| StringUtil.isNullOrWhiteSpace(passwordAgain)) {
			throw new CheckException(
					CheckResultEnum.PASSWORD_LOGIN_ERROR_EMPTY_PASSWORD.getCode(),
					CheckResultEnum.PASSWORD_LOGIN_ERROR_EMPTY_PASSWORD.getMsg());
		}

		// Apart from blankness and the final equality test, this is the only check applied to
		// passwordAgain.
		if (StringUtil.hasSpaceFrom(password)
				|| StringUtil.hasSpaceFrom(passwordAgain)) {
			throw new CheckException(
					CheckResultEnum.PASSWORD_LOGIN_ERROR_ILLEGAL_PASSWORD
							.getCode(),
					CheckResultEnum.PASSWORD_LOGIN_ERROR_ILLEGAL_PASSWORD
							.getMsg());
		}

		// All-digit passwords are rejected before the length test, so "12345" reports the
		// digits-only error rather than the length error.
		if (ValidatorUtil.matches("^[0-9]*$", password)) {
			throw new CheckException(
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_NUM_PASSWORD
							.getCode(),
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_NUM_PASSWORD
							.getMsg());
		}

		if (ValidatorUtil.isSamePassward(password)) {
			throw new CheckException(
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_SAMPLE_PASSWORD
							.getCode(),
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_SAMPLE_PASSWORD
							.getMsg());
		}
		// Length counts chars, so six characters are the minimum that gets past here.
		if (password.length() < 6) {
			throw new CheckException(
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_LENGTH.getCode(),
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_LENGTH.getMsg());
		}



		// Letters, digits and underscore only: "abc-123" passes the length test but fails here.
		boolean result = ValidatorUtil.matches("^[0-9a-zA-Z_]+$", password);

		if (!result) {

			throw new CheckException(
					CheckResultEnum.PASSWORD_LOGIN_ERROR_ILLEGAL_PASSWORD
							.getCode(),
					CheckResultEnum.PASSWORD_LOGIN_ERROR_ILLEGAL_PASSWORD
							.getMsg());
		}

		// Equality is tested last, so a mismatched confirmation is only reported once the first
		// password is otherwise valid.
		if (!password.equals(passwordAgain)) {
			throw new CheckException(
					CheckResultEnum.PASSWORD_ERROR_EMPTY_PASSWORD_NO_SAME
							.getCode(),
					CheckResultEnum.PASSWORD_ERROR_EMPTY_PASSWORD_NO_SAME
							.getMsg());

		}

	}

	public static void checkVerificationCode(String code) throws CheckException {

		if(StringUtil.isNullOrWhiteSpace(code)){
			throw new CheckException(
					CheckResultEnum.VERIFICATION_CODE_ERROR_EMPTY_CODE.getCode(),
					CheckResultEnum.VERIFICATION_CODE_ERROR_EMPTY_CODE.getMsg());
		}

	}
	
	public static void checkPhoneNum(String phone) throws CheckException {

		if(StringUtil.isNullOrWhiteSpace(phone)){
			throw new CheckException(
					CheckResultEnum.PHONE_NUM_ERROR_EMPTY_NUM.getCode(),
					CheckResultEnum.PHONE_NUM_ERROR_EMPTY_NUM.getMsg());
		}
		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18; a number starting 16 or
		// 19, or carrying a country prefix, fails.
		if (!ValidatorUtil.matches("^((13)|(14)"
				+ "|(15)|(17)|(18))\\d{9}$", phone)) {

			throw new CheckException(
					CheckResultEnum.PHONE_NUM_ILLEGAL_NUM.getCode(),
					CheckResultEnum.PHONE_NUM_ILLEGAL_NUM.getMsg());
		}

	}
	
	
	public static void checkPhoneNumAndCode(String phone,String code) throws CheckException {
		
		if(StringUtil.isNullOrWhiteSpace(phone)){
			throw new CheckException(
					CheckResultEnum.PHONE_NUM_ERROR_EMPTY_NUM.getCode(),
					CheckResultEnum.PHONE_NUM_ERROR_EMPTY_NUM.getMsg());
		}
		
		if(StringUtil.isNullOrWhiteSpace(code)){
			throw new CheckException(
					CheckResultEnum.VERIFICATION_CODE_ERROR_EMPTY_CODE.getCode(),
					CheckResultEnum.VERIFICATION_CODE_ERROR_EMPTY_CODE.getMsg());
		}
		// Both blank checks run before this format check, so a blank code is reported ahead of a
		// malformed phone number.
		if (!ValidatorUtil.matches("^((13)|(14)"
				+ "|(15)|(17)|(18))\\d{9}$", phone)) {

			throw new CheckException(
					CheckResultEnum.PHONE_NUM_ILLEGAL_NUM.getCode(),
					CheckResultEnum.PHONE_NUM_ILLEGAL_NUM.getMsg());
		}
		
		// Only a minimum length is enforced; the code's characters are not checked.
		if (code.length() < 6) {
			throw new CheckException(
					CheckResultEnum.VERIFICATION_CODE_ERROR_LENGTH.getCode(),
					CheckResultEnum.VERIFICATION_CODE_ERROR_LENGTH.getMsg());
		}
	}

	public static void checkEmail(String email) throws CheckException {
		if(StringUtil.isNullOrWhiteSpace(email)){
			throw new CheckException(
					CheckResultEnum.EMAIL_ERROR_EMPTY_EMAIL.getCode(),
					CheckResultEnum.EMAIL_ERROR_EMPTY_EMAIL.getMsg());
		}
		if (!ValidatorUtil.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
			throw new CheckException(
					CheckResultEnum.EMAIL_ILLEGAL_EMAIL.getCode(),
					CheckResultEnum.EMAIL_ILLEGAL_EMAIL.getMsg());
		}
	}

	public static void checkRealName(String name, String credentialNo) throws CheckException{
		if (StringUtil.isNullOrWhiteSpace(name)){
			throw new CheckException(
					CheckResultEnum.REAL_NAME_ERROR_EMPTY_NAME.getCode(),
					CheckResultEnum.REAL_NAME_ERROR_EMPTY_NAME.getMsg());
		}
		if (StringUtil.isNullOrWhiteSpace(credentialNo)){
			throw new CheckException(
					CheckResultEnum.REAL_NAME_ERROR_EMPTY_ID_CARD.getCode(),
					CheckResultEnum.REAL_NAME_ERROR_EMPTY_ID_CARD.getMsg());
		}
		// Each of the 2 to 10 characters must lie between U+0391 and U+FFE5, so ASCII letters and
		// spaces fail.
		if (!ValidatorUtil.matches("^[\\u0391-\\uFFE5]{2,10}$",name)) {
			throw new CheckException(
					CheckResultEnum.REAL_NAME_ILLEGAL_NAME.getCode(),
					CheckResultEnum.REAL_NAME_ILLEGAL_NAME.getMsg());
		}
		// Checks shape only: 17 digits then a digit or x/X, 18 characters in all; no check digit
		// is computed.
		if (!ValidatorUtil.matches("^(\\d{17}(\\d|x|X))$",credentialNo)) {
			throw new CheckException(
					CheckResultEnum.REAL_NAME_ILLEGAL_ID_CARD.getCode(),
					CheckResultEnum.REAL_NAME_ILLEGAL_ID_CARD.getMsg());
		}
	}

	public static void checkNickName(String nickName) throws CheckException{
		if(StringUtil.isNullOrWhiteSpace(nickName)){
			throw new CheckException(
					CheckResultEnum.NICK_NAME_ERROR_EMPTY.getCode(),
					CheckResultEnum.NICK_NAME_ERROR_EMPTY.getMsg());
		}
	}

	/**
	 * Repeats the password rules of checkPassword except the whitespace test and the confirmation
	 * match, then requires agreement. isAgree is unboxed in that last test, so it must be non-null
	 * or a NullPointerException is thrown instead of a CheckException.
	 */
	public static void checkRegisterInfo(String phoneNum, String code, String password,Boolean isAgree) throws CheckException {
		//phoneNum, code
		checkPhoneNumAndCode(phoneNum,code);

		//password
		if(StringUtil.isNullOrWhiteSpace(password)){
			throw new CheckException(
					CheckResultEnum.PASSWORD_LOGIN_ERROR_EMPTY_PASSWORD.getCode(),
					CheckResultEnum.PASSWORD_LOGIN_ERROR_EMPTY_PASSWORD.getMsg());
		}

		if (ValidatorUtil.matches("^[0-9]*$", password)) {
			throw new CheckException(
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_NUM_PASSWORD
							.getCode(),
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_NUM_PASSWORD
							.getMsg());
		}

		if (ValidatorUtil.isSamePassward(password)) {
			throw new CheckException(
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_SAMPLE_PASSWORD
							.getCode(),
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_SAMPLE_PASSWORD
							.getMsg());
		}
		if (password.length() < 6) {
			throw new CheckException(
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_LENGTH.getCode(),
					CheckResultEnum.PASSWORD_ERROR_ILLEGAL_LENGTH.getMsg());
		}

		boolean result = ValidatorUtil.matches("^[0-9a-zA-Z_]+$", password);

		if (!result) {

			throw new CheckException(
					CheckResultEnum.PASSWORD_LOGIN_ERROR_ILLEGAL_PASSWORD
							.getCode(),
					CheckResultEnum.PASSWORD_LOGIN_ERROR_ILLEGAL_PASSWORD
							.getMsg());
		}

		//协议
		if(!isAgree){
			throw new CheckException(
					CheckResultEnum.IS_AGREE_USER_PROTOCOL.getCode(),
					CheckResultEnum.IS_AGREE_USER_PROTOCOL.getMsg());
		}



	}

	public static void checkAmount(String payAmount) throws CheckException {

		if(StringUtil.isNullOrWhiteSpace(payAmount)){
			throw new CheckException(CheckResultEnum.CHECKOUT_ERROR_EMPTY_AMOUNT.getCode(), CheckResultEnum.CHECKOUT_ERROR_EMPTY_AMOUNT.getMsg());
		}
		// A non-numeric amount makes Float.valueOf throw NumberFormatException rather than
		// CheckException; zero and negative amounts are rejected.
		if(Float.valueOf(payAmount)<=0){
			throw new CheckException(CheckResultEnum.CHECKOUT_ILLEGAL_AMOUNT.getCode(), CheckResultEnum.CHECKOUT_ILLEGAL_AMOUNT.getMsg());
		}
	}

	public static void checkCreditCardInfo(String name, String card, int choosedBankId) throws CheckException {

		// Bank id 0 is treated as no card chosen.
		if(choosedBankId==0){
			throw new CheckException(CheckResultEnum.PAY_CREDIT_CARD_INFO_ERROR_EMPTY_CREDIT_CARD.getCode(), CheckResultEnum.PAY_CREDIT_CARD_INFO_ERROR_EMPTY_CREDIT_CARD.getMsg());
		}
		// When this provider check is true, name and ID number are not validated at all; otherwise
		// they follow the checkRealName rules but report the payment-specific codes.
		if(!CreditCardProvider.isChinaMerchantsBank(choosedBankId)) {
			if (StringUtil.isNullOrWhiteSpace(name)) {
				throw new CheckException(CheckResultEnum.PAY_CREDIT_CARD_INFO_ERROR_EMPTY_NAME.getCode(), CheckResultEnum.PAY_CREDIT_CARD_INFO_ERROR_EMPTY_NAME.getMsg());
			}

			if (StringUtil.isNullOrWhiteSpace(card)) {
				throw new CheckException(CheckResultEnum.PAY_CREDIT_CARD_INFO_ERROR_EMPTY_ID_CARD_NUM.getCode(), CheckResultEnum.PAY_CREDIT_CARD_INFO_ERROR_EMPTY_ID_CARD_NUM.getMsg());
			}

			if (!ValidatorUtil.matches("^[\\u0391-\\uFFE5]{2,10}$", name)) {
				throw new CheckException(CheckResultEnum.PAY_CREDIT_CARD_INFO_ILLEGAL_NAME.getCode(), CheckResultEnum.PAY_CREDIT_CARD_INFO_ILLEGAL_NAME.getMsg());
			}

			if (!ValidatorUtil.matches("^(\\d{17}(\\d|x|X))$", card)) {
				throw new CheckException(CheckResultEnum.PAY_CREDIT_CARD_INFO_ILLEGAL_ID_CARD.getCode(), CheckResultEnum.PAY_CREDIT_CARD_INFO_ILLEGAL_ID_CARD.getMsg());
			}
		}
	}

	/**
	 * Same phone and code checks as registration, then the agreement check; here isAgree is
	 * primitive, so no null reaches it.
	 */
	public static void checkNoPwdLogin(String phoneNum, String code,boolean isAgree) throws CheckException {
		//phoneNum, code
		checkPhoneNumAndCode(phoneNum,code);
		//协议
		if(!isAgree){
			throw new CheckException(
					CheckResultEnum.IS_AGREE_USER_PROTOCOL.getCode(),
					CheckResultEnum.IS_AGREE_USER_PROTOCOL.getMsg());
		}
	}

}
