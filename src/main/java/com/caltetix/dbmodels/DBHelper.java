/*
 * Opens the SQLite database "caltetix.db" at schema version 2 through ORMLite. On first open it
 * creates one table per entity class. On any version change it drops all of those tables and
 * builds them again empty. Each getter fetches the ORMLite DAO for its entity on first call and
 * keeps it in a field, and close() shuts the helper and clears every kept DAO. SQL errors during
 * create or upgrade are logged, not thrown, so callers get no signal that a table is missing.
 */
package com.caltetix.dbmodels;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.caltetix.dbmodels.rent.OrderFinancialMark;
import com.caltetix.dbmodels.rent.OrderImg;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.PaymentRecord;
import com.caltetix.dbmodels.rent.RentHouse;
import com.caltetix.dbmodels.rent.RentHouseImg;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.dbmodels.user.User;
import com.caltetix.dbmodels.user.UserPayee;
import com.caltetix.dbmodels.user.UserScoreBalance;
import com.caltetix.marsbase.entitys.BankBranch;

import java.sql.SQLException;

/**
 * ORMLite helper for "caltetix.db". Each DAO is fetched on first use and cached until close().
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * DAO cache fields. Each is null until its getter first runs and is reset to null by close().
	 */
	private Dao<Bank, Integer> bankDao = null;
	private Dao<User, Integer> userDao = null;
	private Dao<UserPayee, Integer> userPayeeDAO = null;
	private Dao<UserScoreBalance, Integer> userScoreBalanceDao = null;
	private Dao<RentHouse, Integer> rentHouseDao = null;
	private Dao<OrderRecord, Integer> orderRecordDao = null;
	private Dao<RentRecord, Integer> rentRecordDao = null;
	private Dao<PaymentRecord, Integer> paymentRecordDao = null;
	private Dao<OrderFinancialMark, Integer> orderFinancialMarkDao = null;
	private Dao<OrderImg, Integer> orderImageDao = null;
	private Dao<RentHouseImg, Integer> rentHouseImageDao = null;
	private Dao<BankBranch, Integer> bankBranchDao = null;
	private Dao<AppRecommended, Integer> appDao = null;
	private Dao<CreditCardInfoFromServer, Integer> creditCardInfoFromServerDao = null;

	/**
	 * Passing version 2 makes a device that holds a version-1 file go through onUpgrade, which
	 * wipes all rows. The null argument selects the default cursor factory.
	 */
	public DBHelper(Context context) {
		super(context, "caltetix.db", null, 2);
	}

	/**
	 * Runs only when the database file does not exist yet. It uses the inherited connectionSource
	 * field, not the source parameter. Tables are created in the listed order, so if one
	 * createTable throws, the tables after it are skipped and only a log line remains.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource source) {
		try {
			TableUtils.createTable(connectionSource, Bank.class);
			TableUtils.createTable(connectionSource, BankBranch.class);
			TableUtils.createTable(connectionSource, AppRecommended.class);
			TableUtils.createTable(connectionSource,
					OrderFinancialMark.class);
			TableUtils.createTable(connectionSource, OrderImg.class);
			TableUtils.createTable(connectionSource, OrderRecord.class);
			TableUtils.createTable(connectionSource, PaymentRecord.class);
			TableUtils.createTable(connectionSource, RentHouse.class);
			TableUtils.createTable(connectionSource, RentHouseImg.class);
			TableUtils.createTable(connectionSource, RentRecord.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, UserPayee.class);
			TableUtils.createTable(connectionSource, UserScoreBalance.class);
			TableUtils.createTable(connectionSource, CreditCardInfoFromServer.class);
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "创建数据库失败", e);
		}

	}

	/**
	 * oldVersion and newVersion are never read, so every version change does a full drop and
	 * rebuild. Passing true to dropTable ignores errors for tables that are absent, so a partly
	 * built schema can still be dropped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource source,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, Bank.class, true);
			TableUtils.dropTable(connectionSource, BankBranch.class, true);
			TableUtils.dropTable(connectionSource, AppRecommended.class, true);
			TableUtils.dropTable(connectionSource,
					OrderFinancialMark.class, true);
			TableUtils.dropTable(connectionSource, OrderImg.class, true);
			TableUtils.dropTable(connectionSource, OrderRecord.class, true);
			TableUtils.dropTable(connectionSource, PaymentRecord.class, true);
			TableUtils.dropTable(connectionSource, RentHouse.class, true);
			TableUtils.dropTable(connectionSource, RentHouseImg.class, true);
			TableUtils.dropTable(connectionSource, RentRecord.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, UserPayee.class, true);
			TableUtils.dropTable(connectionSource, UserScoreBalance.class, true);
			TableUtils.dropTable(connectionSource, CreditCardInfoFromServer.class, true);
			// Recreation must follow all the drops, because createTable on a table that still
			// exists would throw and abort the rest of onCreate.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "更新数据库失败", e);
		}
	}

	/**
	 * super.close() runs first to release the connection. The fields are then cleared so that DAOs
	 * bound to the closed connection are not handed out again, and the next getter call builds a
	 * fresh one.
	 */
	@Override
	public void close() {
		super.close();
		bankDao = null;
		bankBranchDao = null;
		userDao = null;
		userPayeeDAO = null;
		userScoreBalanceDao = null;
		rentHouseDao = null;
		orderRecordDao = null;
		rentRecordDao = null;
		paymentRecordDao = null;
		orderFinancialMarkDao = null;
		orderImageDao = null;
		rentHouseImageDao = null;
		appDao = null;
		creditCardInfoFromServerDao = null;
	}

	/**
	 * Lazy getter, and the other getters below follow the same pattern. The first call builds the
	 * DAO with getDao(User.class) and stores it, and later calls return that same instance until
	 * close().
	 */
	public Dao<User, Integer> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(User.class);
		}
		return userDao;
	}

	public Dao<UserPayee, Integer> getUserPayeeDAO() throws SQLException {
		if (userPayeeDAO == null) {
			userPayeeDAO = getDao(UserPayee.class);
		}
		return userPayeeDAO;
	}

	public Dao<UserScoreBalance, Integer> getUserScoreBalanceDao()
			throws SQLException {
		if (userScoreBalanceDao == null) {
			userScoreBalanceDao = getDao(UserScoreBalance.class);
		}
		return userScoreBalanceDao;
	}

	public Dao<RentHouse, Integer> getRentHouseDao() throws SQLException {
		if (rentHouseDao == null) {
			rentHouseDao = getDao(RentHouse.class);
		}
		return rentHouseDao;
	}

	public Dao<Bank, Integer> getBankDao() throws SQLException {
		if (bankDao == null) {
			bankDao = getDao(Bank.class);
		}
		return bankDao;
	}

	public Dao<BankBranch, Integer> getBankBranchDao() throws SQLException {
		if (bankBranchDao == null) {
			bankBranchDao = getDao(BankBranch.class);
		}
		return bankBranchDao;
	}

	public Dao<OrderRecord, Integer> getOrderRecordDao() throws SQLException {
		if (orderRecordDao == null) {
			orderRecordDao = getDao(OrderRecord.class);
		}
		return orderRecordDao;
	}

	public Dao<RentRecord, Integer> getRentRecordDao() throws SQLException {
		if (rentRecordDao == null) {
			rentRecordDao = getDao(RentRecord.class);
		}
		return rentRecordDao;
	}

	public Dao<PaymentRecord, Integer> getPaymentRecordDao()
			throws SQLException {
		if (paymentRecordDao == null) {
			paymentRecordDao = getDao(PaymentRecord.class);
		}
		return paymentRecordDao;
	}

	public Dao<OrderFinancialMark, Integer> getOrderFinancialMarkDao()
			throws SQLException {
		if (orderFinancialMarkDao == null) {
			orderFinancialMarkDao = getDao(OrderFinancialMark.class);
		}
		return orderFinancialMarkDao;
	}

	public Dao<OrderImg, Integer> getOrderImageDao() throws SQLException {
		if (orderImageDao == null) {
			orderImageDao = getDao(OrderImg.class);
		}
		return orderImageDao;
	}

	public Dao<RentHouseImg, Integer> getRentHouseImageDao()
			throws SQLException {
		if (rentHouseImageDao == null) {
			rentHouseImageDao = getDao(RentHouseImg.class);
		}
		return rentHouseImageDao;
	}

	/**
	 * This DAO is kept in the field named appDao, which close() also clears.
	 */
	public Dao<AppRecommended, Integer> getAppRecommendedDao()
			throws SQLException {
		if (appDao == null) {
			appDao = getDao(AppRecommended.class);
		}
		return appDao;
	}
	
	public Dao<CreditCardInfoFromServer, Integer> getCreditCardInfoFromServerDao()
			throws SQLException {
		if (creditCardInfoFromServerDao == null) {
			creditCardInfoFromServerDao = getDao(CreditCardInfoFromServer.class);
		}
		return creditCardInfoFromServerDao;
	}
}
