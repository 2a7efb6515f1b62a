/*
 * Prints a WebView's page once it finishes loading, sending it to the system print service under
 * the given job name with default print attributes. On Lollipop and later the print adapter
 * carries the job name; on KitKat the no-argument adapter is used; on older versions nothing is
 * printed.
 */
package app.backup;

import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PrintWebViewClient extends WebViewClient {
	
	private Fragment fragment;
	private String jobName;
	
	PrintWebViewClient(Fragment fragment, String jobName){
		this.fragment = fragment;
		this.jobName = jobName;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		PrintManager printManager = (PrintManager) fragment.getActivity().getSystemService(Context.PRINT_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	printManager.print(jobName, view.createPrintDocumentAdapter(), new PrintAttributes.Builder().build());
        }
	}

}
