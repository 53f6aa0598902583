/*
 * Shows the bundled info.html in a WebView and hands every link tapped there to another app
 * through an ACTION_VIEW intent. The contact button opens a mail composer the same way, with a
 * mailto URI. A tracking request is sent each time the activity is created.
 */
package nl.elsaria.kunstwerken;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class InfoActivity extends Activity {

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		// Sent from onCreate, so it fires once per creation and not on each return to the screen.
		DataModel.getAppModel().trackAction("info",this);
		
		webView = (WebView) findViewById(R.id.thewebView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/info.html");

		webView.setWebViewClient(new WebViewClient() {
		    
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView wView, String url 
		    )  {
		        // Returning true keeps the WebView from loading the link itself; the URL is passed
		        // to the system whatever its scheme.
		        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
		        startActivity(in);

		        return true;
		    }
		});
		
		Button contactButton = (Button) findViewById(R.id.contact);
		contactButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				// Opens whichever app handles mailto, with a fixed recipient.
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:info@contact.example"));
		        startActivity(in);
			}
			
		});
		contactButton.setTextColor(Color.parseColor("white"));
		contactButton.setBackgroundColor(Color.parseColor("black"));
	}
}
