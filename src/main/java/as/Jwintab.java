package as;

/**********************************************************************
* Jni wrapper to use graphics tablet or digitizer on windows platform.
 **********************************************************************/
public class Jwintab
{
    private static boolean hasTablet = false;

    static
    {
	try
	    {
		// If the native library cannot be loaded, the error is caught here so the class still
		// initialises and hasTablet stays false; the native methods must then not be called.
		System.loadLibrary("libjwintab64");
		hasTablet = true;
	    }
	catch (Throwable ex)
	    {
		ex.printStackTrace();
		System.out.println("No digitizer available");
	    }
    }

    Jwintab()
	{
	}

    /** Indicates if a digitizer is present.
     */
    public static boolean hasTablet()
    {
	return hasTablet;
    }

    /** Queries data about digitizer.
     *@param v the data will be stored in this array
     */
    public static boolean tabletQuery(int[] v)
    {
	// Any positive return code from the native query counts as success; zero or negative means
	// failure.
	int rc = query(v);
	if (rc > 0)
	    return true;
	return false;
    }

    /** Opens digitizer in input mode.
     *@param v values obtained from a query
     */
    public static boolean tabletOpen(int[] v, boolean enabled, boolean win)
    {
	// Unlike query, only a return code of exactly 1 counts as success here.
	int rc = open(v, enabled, win);
	if (rc == 1)
	    return true;
	else return false;
    }

    /** Closes digitizer.
     */
    public static boolean tabletClose()
    {
	if (close() == 1)
	    return true;
	else return false;
    }

    private native static int query(int[] values);

    private native static int open(int[] values, boolean overlap, boolean relative);

    private native static int close();

    public native static int getPacket(int[] values);

    public native static boolean overlap(boolean clear);

    public native static boolean enable(boolean enable);

}
