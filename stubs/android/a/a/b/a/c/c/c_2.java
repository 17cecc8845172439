// Stand-in for the Toutiao auth SDK's authorization request.
package a.a.b.a.c.c;

public class c_2 {
    /** Class name of the app's activity that receives the response. */
    public String b;
    /** State, returned unchanged in the response. */
    public String c;
    /** Comma-separated permissions asked for. */
    public String e;
}
