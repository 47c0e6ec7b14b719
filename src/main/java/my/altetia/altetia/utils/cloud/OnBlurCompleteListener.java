/*
 * Callback reporting whether a blur finished or failed.
 */
package my.altetia.altetia.utils.cloud;

public interface OnBlurCompleteListener {
       void onBlurComplete();

       void onBlurError();
}
