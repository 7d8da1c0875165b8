/*
 * Stand-in for the ConvenientBanner library's holder creator (bigkoo ConvenientBanner, which no
 * registry serves), in the package the app imports it from: one new holder per page.
 */
package banner;

public interface PageHolderCreator<H> {
	H createHolder();
}
