/*
 * Holds a purchasable option's name, display price and featured and purchased flags, defaulting to
 * $1.00 and both false.
 */
package unnamed;

public class PriceOption
{
	public String name;
	public String price = "$1.00";
	public boolean featured = false;
	public boolean purchased = false;
}
