/*
 * Exercises the checks that CheckUtil and the contract, payee and house entities run, each either
 * returning quietly or throwing a CheckException. assertError runs one check and requires that
 * exception with the expected message and code. Each test first passes a valid value, then breaks
 * one field at a time.
 */
package com.caltetix.marsbase;

import com.caltetix.marsbase.entitys.Contract;
import com.caltetix.marsbase.entitys.ContractHouse;
import com.caltetix.marsbase.entitys.UserPayee;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.ContractTypeEnum;
import com.caltetix.marsbase.enums.PayeeTypeEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.utils.CheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The form rules the lease, payee and sign-in screens check before they send anything: a valid
 * form passes and each broken field reports its own error.
 */
@RunWith(RobolectricTestRunner.class)
public class FormChecksTest {

    /**
     * Runnable cannot throw the checked CheckException, hence this interface.
     */
    private interface Check {
        void run() throws CheckException;
    }

    private static void assertError(CheckResultEnum expected, Check check) {
        try {
            check.run();
            // fail throws an AssertionError, not a CheckException, so the catch below does not
            // swallow it when the check passes.
            fail("expected " + expected);
        } catch (CheckException e) {
            // Message and code are compared separately, so two errors sharing a message still
            // count as different.
            assertEquals(expected.getMsg(), e.getMsg());
            assertEquals(expected.getCode(), e.getCode());
        }
    }

    @Test
    public void passwordsAndPhones() throws CheckException {
        CheckUtil.checkPassword("abc123", "abc123");
        // A blank password is reported as empty, before any check on length or content.
        assertError(CheckResultEnum.PASSWORD_LOGIN_ERROR_EMPTY_PASSWORD, () -> CheckUtil.checkPassword(" ", "abc123"));
        assertError(CheckResultEnum.PASSWORD_ERROR_ILLEGAL_NUM_PASSWORD, () -> CheckUtil.checkPassword("123456", "123456"));
        assertError(CheckResultEnum.PASSWORD_ERROR_ILLEGAL_SAMPLE_PASSWORD, () -> CheckUtil.checkPassword("aaaaaa", "aaaaaa"));
        // Three characters is too short, while the six-character "abc123" passes.
        assertError(CheckResultEnum.PASSWORD_ERROR_ILLEGAL_LENGTH, () -> CheckUtil.checkPassword("ab1", "ab1"));
        assertError(CheckResultEnum.PASSWORD_ERROR_EMPTY_PASSWORD_NO_SAME, () -> CheckUtil.checkPassword("abc123", "abc124"));
        CheckUtil.checkPhoneNum("13812345678");
        // Ten digits, one short of the eleven in the valid number above.
        assertError(CheckResultEnum.PHONE_NUM_ILLEGAL_NUM, () -> CheckUtil.checkPhoneNum("1981234567"));
    }

    private static Contract contract(String rental, int leaseTerm, Calendar begin) {
        Contract contract = new Contract();
        // A nonzero payee id, so the other rules can be tested without the missing-payee error.
        contract.setPayeeId(7);
        contract.setMonthlyRental(new BigDecimal(rental));
        contract.saveLeaseTermAndBeginTime(leaseTerm, begin);
        return contract;
    }

    @Test
    public void leaseRules() throws CheckException {
        contract("3000", 12, Calendar.getInstance()).checkContract();
        // 299.99 per month fails where 3000 passes.
        assertError(CheckResultEnum.CONTRACT_ERROR_ILLEGAL_AMOUNT, () -> contract("299.99", 12, Calendar.getInstance()).checkContract());
        Calendar twoYearsAgo = Calendar.getInstance();
        twoYearsAgo.add(Calendar.YEAR, -2);
        // A 12-month lease that began two years ago is rejected with the lease-term error.
        assertError(CheckResultEnum.CONTRACT_ERROR_ILLEGAL_LEASE_TERM, () -> contract("3000", 12, twoYearsAgo).checkContract());
        Contract noPayee = contract("3000", 12, Calendar.getInstance());
        // A payee id of zero counts as no payee chosen.
        noPayee.setPayeeId(0);
        assertError(CheckResultEnum.CONTRACT_ERROR_EMPTY_PAYEE_ACCOUNT, noPayee::checkContract);
    }

    private static UserPayee payee(String name, String cardNo) {
        UserPayee payee = new UserPayee();
        // Every field is set, so the valid payee passes and each broken case fails on its one
        // changed field.
        payee.setCreateIp("127.0.0.1");
        payee.setPayeeType(PayeeTypeEnum.PERSONAL.getCode());
        payee.setPayeeName(name);
        payee.setPayeeBank(12);
        payee.setPayeeCardNo(cardNo);
        payee.savePayeeBankLocation("330000", "浙江省", "330100", "杭州市");
        payee.setPayeePhone("13912345678");
        return payee;
    }

    @Test
    public void payeeRules() throws CheckException {
        payee("张三", "6217000012345678").checkPayee();
        assertError(CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_NAME, () -> payee("", "6217000012345678").checkPayee());
        // An 8-digit card number is rejected; the 16-digit one passes.
        assertError(CheckResultEnum.USER_PAYEE_ERROR_ILLEGAL_BANK_CARD_NUM, () -> payee("张三", "62170000").checkPayee());
        UserPayee noBank = payee("张三", "6217000012345678");
        noBank.setPayeeBank(UserPayee.EMPTY_PAYEEBANK);
        // Bank and bank location are checked by checkBranchInfo, not checkPayee.
        assertError(CheckResultEnum.USER_PAYEE_ERROR_EMPTY_OPEN_BANK, noBank::checkBranchInfo);
        UserPayee noLocation = payee("张三", "6217000012345678");
        noLocation.setPayeeBankProvince("");
        assertError(CheckResultEnum.USER_PAYEE_ERROR_EMPTY_OPEN_BANK_LOCATION, noLocation::checkBranchInfo);
    }

    @Test
    public void houseShopAndOfficeRules() throws CheckException {
        ContractHouse house = new ContractHouse();
        house.setHouseType(ContractTypeEnum.HOUSE.getCode());
        // Each setter clears one error and exposes the next, in the order name, location (city and
        // area), address, house image.
        assertError(CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_CELL_NAME, house::checkContractHouse);
        house.setHouseName("西溪花园");
        assertError(CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_LOCATION, house::checkContractHouse);
        house.setCityCode("330100");
        house.setAreaCode("330106");
        assertError(CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_ADDRESS, house::checkContractHouse);
        house.setAddr("1幢101");
        assertError(CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_HOUSE_IMAGE, house::checkContractHouse);
        house.setHasHouseImg(true);
        house.checkContractHouse();

        ContractHouse shop = new ContractHouse();
        shop.setHouseType(ContractTypeEnum.SHOP.getCode());
        // Shops and offices go through checkContractShopOrOffice; an empty shop fails on its name,
        // and an office with a name fails on its address.
        assertError(CheckResultEnum.CONTRACT_SHOP_ERROR_EMPTY_NAME, shop::checkContractShopOrOffice);
        ContractHouse office = new ContractHouse();
        office.setHouseType(ContractTypeEnum.OFFICE.getCode());
        office.setHouseName("国贸大厦");
        assertError(CheckResultEnum.CONTRACT_OFFICE_ERROR_EMPTY_ADDRESS, office::checkContractShopOrOffice);
    }
}
