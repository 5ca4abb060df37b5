/*
 * Declares read-only certificate fields: validity bounds as longs, and type, issuer, subject,
 * version, algorithm and serial as strings.
 */
package javax.microedition.pki;

public interface Certificate
{
	public abstract long getNotBefore();
	public abstract long getNotAfter();
	public abstract String getType();
	public abstract String getIssuer();
	public abstract String getSubject();
	public abstract String getVersion();
	public abstract String getSigAlgName();
	public abstract String getSerialNumber();
}
