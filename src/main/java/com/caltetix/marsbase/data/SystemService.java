/*
 * Central lookup point for bank and credit-card data: it maps bank codes to logo drawable
 * resources and forwards id lookups to PayeeBankProvider and CreditCardProvider. The UserPayee
 * helpers read the payee's bank id, fetch the matching card, and then turn its code into a logo or
 * read its name. So they depend on that id being present in the provider they ask.
 */
package com.caltetix.marsbase.data;

import android.annotation.SuppressLint;

import com.caltetix.marsbase.R;
import com.caltetix.marsbase.entitys.BankCard;
import com.caltetix.marsbase.entitys.CreditCard;
import com.caltetix.marsbase.entitys.UserPayee;
import com.caltetix.marsbase.utils.StringUtil;

import java.util.ArrayList;

public class SystemService {

    /**
     * Resource id 0 means there is no logo, and callers can test against it instead of a real
     * drawable.
     */
    public static final int EMPTY_DRAWABLE = 0;
    @SuppressWarnings({"unused"})
    private static final String TAG = "SystemService";

    // @formatter:off
    @SuppressLint("DefaultLocale")
    public static int getBankCodeForDrawable(String bankCode) {
        int drawableRes = EMPTY_DRAWABLE;
        // Null or empty codes return the empty drawable before toUpperCase is reached.
        if (StringUtil.isNullOrEmpty(bankCode)) {
            return drawableRes;
        }
        // Matching is case-insensitive, so "icbc" and "ICBC" both give bank_icbc. Some banks
        // accept two spellings, such as BJBANK and BJB, so both the long codes and the short codes
        // used in PayeeBankProvider resolve.
        String strBankCode = bankCode.toUpperCase();

        if (strBankCode.equals("ICBC")) {
            drawableRes = R.mipmap.bank_icbc;
        } else if (strBankCode.equals("ABC")) {
            drawableRes = R.mipmap.bank_abc;
        } else if (strBankCode.equals("COMM")) {
            drawableRes = R.mipmap.bank_comm;
        } else if (strBankCode.equals("BJBANK") || strBankCode.equals("BJB")) {
            drawableRes = R.mipmap.bank_bjbank;
        } else if (strBankCode.equals("BOC")) {
            drawableRes = R.mipmap.bank_boc;
        } else if (strBankCode.equals("BOS") || strBankCode.equals("SHB")) {
            drawableRes = R.mipmap.bank_bos;// SHB
        } else if (strBankCode.equals("CCB")) {
            drawableRes = R.mipmap.bank_ccb;
        } else if (strBankCode.equals("CEB")) {
            drawableRes = R.mipmap.bank_ceb;
        } else if (strBankCode.equals("CIB")) {
            drawableRes = R.mipmap.bank_cib;
        } else if (strBankCode.equals("CMB")) {
            drawableRes = R.mipmap.bank_cmb;
        } else if (strBankCode.equals("CMBC")) {
            drawableRes = R.mipmap.bank_cmbc;
        } else if (strBankCode.equals("CITIC")) {
            drawableRes = R.mipmap.bank_citic;
        } else if (strBankCode.equals("GDB")) {
            drawableRes = R.mipmap.bank_gdb;
        } else if (strBankCode.equals("HZCB")) {
            drawableRes = R.mipmap.bank_hzcb;
        } else if (strBankCode.equals("HXBANK") || strBankCode.equals("HXB")) {
            drawableRes = R.mipmap.bank_hxbank;
        } else if (strBankCode.equals("SPABANK") || strBankCode.equals("SPAB")) {
            drawableRes = R.mipmap.bank_spabank;
        } else if (strBankCode.equals("PSBC")) {
            drawableRes = R.mipmap.bank_psbc;
        } else if (strBankCode.equals("SPDB")) {
            drawableRes = R.mipmap.bank_spdb;
        } else if (strBankCode.equals("ZJNX")) {
            drawableRes = R.mipmap.bank_zjnx;
        } else if (strBankCode.equals("NBCB") ||strBankCode.equals("NBB") ) {
            drawableRes = R.mipmap.bank_nbcb;
        }
        // Any code not listed above falls through with EMPTY_DRAWABLE.
        return drawableRes;
    }
    // @formatter:on


    public static ArrayList<BankCard> getPayeeBanks() {
        return PayeeBankProvider.getPayeeBanks();
    }

    public static BankCard getPayeeBankBy(Integer id) {
        return PayeeBankProvider.getPayeeBank(id);
    }

    public static int getBankLogoDrawableFrom(UserPayee userPayee) {
        int drawableRes;
        // An unset payee bank gives no logo without any lookup. Any other id must exist in
        // PayeeBankProvider, because a null card would make getCode throw.
        if (userPayee.getPayeeBank() == UserPayee.EMPTY_PAYEEBANK) {
            drawableRes = EMPTY_DRAWABLE;
        } else {
            String bankCode = getPayeeBankBy(userPayee.getPayeeBank()).getCode();
            drawableRes = getBankCodeForDrawable(bankCode);
        }
        return drawableRes;
    }


    public static String getBankNameFrom(UserPayee userPayee) {
        // Unlike the logo method, there is no empty-bank check here, so the id must map to a card.
        return getPayeeBankBy(userPayee.getPayeeBank()).getName();
    }

    public static ArrayList<CreditCard> getCreditCards() {
        return CreditCardProvider.getCreditCards();
    }

    public static CreditCard getCreditCardBy(Integer id) {
        return CreditCardProvider.getCreditCard(id);
    }

    public static CreditCard getCreditCard(Integer id) {
        // Same delegation as getCreditCardBy.
        return CreditCardProvider.getCreditCard(id);
    }

    public static int getCreditCardLogoDrawableFrom(UserPayee userPayee) {
        // The payee's bank id is used as the credit-card id, so it must exist in
        // CreditCardProvider. The card's code then goes through the same bank-code logo table.
        String code = getCreditCardBy(userPayee.getPayeeBank()).getCode();
        return getBankCodeForDrawable(code);
    }


    public static String getCreditCardNameFrom(UserPayee userPayee) {
        return getCreditCardBy(userPayee.getPayeeBank()).getName();
    }
}
