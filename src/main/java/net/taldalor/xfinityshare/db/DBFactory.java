package net.taldalor.xfinityshare.db;

import android.content.Context;

/**
 * 
 * @brief Class to return the DB instances
 */
public class DBFactory
{
	//class fields
	private static boolean clearDB = false;
	
	/**
	 * 
	 * @brief Method to return the Entitlement DB instance
	 * 
	 * @param context
	 * @return
	 */
	public static EntitlementDataInterface getEntitlementDB(Context context)
	{
		return EntitlementDataHandler.getInstance(context);
	}
	
	/**
	 * 
	 * @brief Method to return the Contacts DB instance
	 * 
	 * @param context
	 * @return
	 */
	public static ContactsDataInterface getContactsDB(Context context)
	{
		// Returns a new handler when the mapped uid changed since the previous call.
		return ContactsDataHandler.getInstance(context);
	}
	
	/**
	 * 
	 * @brief Method to return the Activities DB instance
	 * 
	 * @param context
	 * @return
	 */
	public static ActivityDataInterface getActivityDB(Context context)
	{
		return ActivityDataHandler.getInstance(context);		
	}
	
	
	/**
	 * 
	 * @brief Method to set clear db flag
	 * 
	 */
	public static void flagDBToCleanUp()
	{
		// Only sets the flag; nothing is closed until closeDB runs.
		clearDB = true;
	}
	
	/**
	 * 
	 * @brief Method to close the DB instances
	 * 
	 */
	public static void closeDB()
	{
		// we can clear them as per condition
		if(clearDB)
		{
			// Cleared first, so later closeDB calls close nothing until flagDBToCleanUp is called
			// again.
			clearDB = false;
			EntitlementDataHandler.closeInstance();
			ContactsDataHandler.closeInstance();
			ActivityDataHandler.closeInstance();
		}
	}
	
}
