/*
 * Wraps each remote SOAP operation of the media service in one blocking method. Each method builds
 * a fixed XML envelope, posts it over HTTP, reads the whole reply into a string and maps selected
 * elements onto model objects. Every method follows the same sequence: build the envelope, set the
 * headers, execute with a fresh client, join the response lines, then parse with XMLParser and
 * walk a NodeList found by tag name. An IOException is printed and swallowed, so callers get what
 * was built before the failure, usually an empty list or an object with its initial fields. Parse
 * errors such as NumberFormatException are not caught and reach the caller. CheckPurchase,
 * setPurchases and UserValidation read App.userInfo.Id, so a current user must be loaded first,
 * for example by GetUser.
 */
package ir.mivitia.WebServices;

import android.content.Context;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import ir.mivitia.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Apart from App's static fields, the only state is the three endpoint strings, which no method
 * changes. Each call builds its own client and request, so one instance can serve any number of
 * calls.
 */
public class C_Soap {

	/**
	 * Endpoint every request is posted to. The system property mivitia.soap.url replaces the
	 * built-in default and is read once, when the instance is created.
	 */
	String url = System.getProperty("mivitia.soap.url", "http://services.media-portal.example/services.asmx");
	/**
	 * Sent as the Host header on every request. It is not derived from url, so overriding the
	 * property leaves this value unchanged.
	 */
	String host = "services.media-portal.example";
	/**
	 * Prefix for the SOAPAction header. Each method appends its operation name, so GetProducts
	 * sends this prefix followed by GetProducts, which matches the xmlns on the request body
	 * element.
	 */
	String actionUrl = "http://services.media-portal.example/";

	// Escapes text placed inside a SOAP element so it cannot alter the envelope
	private static String escapeXml(String value) {
		// Null is passed through unchanged. String concatenation then writes the four letters null
		// into the element.
		if (value == null) return null;
		// The ampersand is replaced first so the & in the entities added by the later replacements
		// is not escaped a second time. For example, a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Returns one C_CategoryItem per CategoryItem element, in document order, with no filtering or
	 * sorting. The network work finishes before any item is added, so an IOException leaves the
	 * list empty.
	 */
	public ArrayList<C_CategoryItem> GetCategories(){
		ArrayList<C_CategoryItem> categoryItems = new ArrayList<C_CategoryItem>();
		
		// The body carries no parameters, only the empty GetCategories element in the service
		// namespace.
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetCategories xmlns=\"http://services.media-portal.example/\" />\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		// A new client for each call, so no connection is shared between methods. The request
		// object is built before the try, so only the network and parsing steps are covered by the
		// catch.
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);
		
		try {

			// Host, Content-Type and SOAPAction are the headers every method sets. SOAPAction must
			// name the same operation as the element inside soap:Body.
			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetCategories");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			// Blocks until the server replies, so on Android callers have to run this off the main
			// thread.
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			// No charset is passed to InputStreamReader, so the reply bytes are decoded with the
			// platform default charset, not one taken from the response headers.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";

			// Lines are joined with a single newline and no trailing one: lines a and b give a\nb.
			// readLine strips each line terminator, including a carriage return before the
			// newline.
			while ((line = reader.readLine()) != null) {
				// The length check keeps the first line from getting a leading newline.
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			// getElementsByTagName on the document matches elements at any depth, so the item
			// elements need not be direct children of the body.
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("CategoryItem");

			for (int i = 0; i < nl.getLength(); i++) {
				C_CategoryItem item = new C_CategoryItem();
				Element e = (Element) nl.item(i);

				// Id must be numeric text. Otherwise parseInt throws NumberFormatException, which
				// the IOException catch does not handle, so it leaves the method.
				item.Id = Integer.parseInt(parser.getValue(e, "Id"));
				item.Title = parser.getValue(e,"Title");
				item.LogoUrl = parser.getValue(e, "LogoUrl");
				categoryItems.add(item);
			}
			
		} catch (IOException e) {
			// Only prints the trace; execution falls through to the return with whatever was
			// collected.
			e.printStackTrace();
		}
		
		return categoryItems;
	}

	/**
	 * Fetches the products of one category, keeps only those whose isVisible equals 1, and orders
	 * them from highest to lowest OrderNumber.
	 */
	public ArrayList<C_ProductItem> GetProducts(int catId){
		ArrayList<C_ProductItem> productItems = new ArrayList<C_ProductItem>();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetProducts xmlns=\"http://services.media-portal.example/\">\n" +
				"      <categoryId>" + catId + "</categoryId>\n" +
				"    </GetProducts>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);
		
		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			// The operation name here, GetProducts, is appended to actionUrl and must match the
			// body element above.
			httpPost.addHeader("SOAPAction",actionUrl + "GetProducts");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			// Products of a category arrive as TMenuItem elements. The search and related-product
			// calls look for MenuItem instead.
			NodeList nl = doc.getElementsByTagName("TMenuItem");

			for (int i = 0; i < nl.getLength(); i++) {
				C_ProductItem item = new C_ProductItem();
				Element e = (Element) nl.item(i);

				// All integer fields from Id through Duration must parse as int. One bad value
				// aborts the whole method with NumberFormatException, not just that item.
				item.Id = Integer.parseInt(parser.getValue(e, "Id"));
				item.Title = parser.getValue(e, "Title");
				item.IconFileName = parser.getValue(e,"IconFileName");
				item.Type = Integer.parseInt(parser.getValue(e, "Type"));
				item.isVisible = Integer.parseInt(parser.getValue(e, "isVisible"));
				item.isFree = Integer.parseInt(parser.getValue(e, "isFree"));
				item.OrderNumber = Integer.parseInt(parser.getValue(e, "OrderNumber"));
				item.CatId = Integer.parseInt(parser.getValue(e, "CatId"));
				item.ParentId = Integer.parseInt(parser.getValue(e, "ParentId"));
				item.OtherCats = Integer.parseInt(parser.getValue(e, "OtherCats"));
				item.Duration = Integer.parseInt(parser.getValue(e, "Duration"));

				// Any isVisible other than 1, such as 0 or 2, drops the item after it has been
				// fully parsed.
				if (item.isVisible==1) productItems.add(item);
			}
			
			Collections.sort(productItems, new Comparator<C_ProductItem>() {
	            @Override
	            public int compare(C_ProductItem lhs, C_ProductItem rhs) {
	                // Subtracting lhs from rhs gives descending order. For lhs 3 and rhs 7 the
	                // result is 4, which is positive, so 7 sorts before 3.
	                return rhs.OrderNumber - lhs.OrderNumber;
	            }
	        });
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return productItems;
	}
	
	/**
	 * Builds the home page sections. Sections of Type 2, or whose Data starts with p in either
	 * case, also get their nested visible products, highest OrderNumber first.
	 */
	public ArrayList<C_HomePageItem> GetHomePageItems(){
		ArrayList<C_HomePageItem> homePageItems = new ArrayList<C_HomePageItem>();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetHomePageItems xmlns=\"http://services.media-portal.example/\">\n" +
				"      <userId>1</userId>\n" +
				"    </GetHomePageItems>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);
		
		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetHomePageItems");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";

			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			// Each HomePageItem element becomes one section, added in document order whatever its
			// Type.
			NodeList nl = doc.getElementsByTagName("HomePageItem");

			for (int i = 0; i < nl.getLength(); i++) {
				C_HomePageItem item = new C_HomePageItem();
				Element e = (Element) nl.item(i);

				item.Type = Integer.parseInt(parser.getValue(e, "Type"));
				item.Data = parser.getValue(e,"Data");
				item.Title = parser.getValue(e, "Title");
				// BannerUrl is read from the child named Value, not from one named BannerUrl.
				item.BannerUrl = parser.getValue(e, "Value");
				
				// Example: Type 3 with Data Product5 takes this branch, because product5 starts
				// with p. Type 1 with Data 44 does not take it.
				if (item.Type==2 || (item.Data.toLowerCase().startsWith("p"))) {
					// Searched only within this section's element, so products belonging to other
					// sections are not mixed in.
					NodeList itemProducts = e.getElementsByTagName("TMenuItem");
					for (int j=0;j<itemProducts.getLength();j++){
						C_ProductItem product = new C_ProductItem();
						Element p = (Element) itemProducts.item(j);
						product.Id = Integer.parseInt(parser.getValue(p, "Id"));
						product.Title = parser.getValue(p, "Title");
						product.IconFileName = parser.getValue(p,"IconFileName");
						product.Type = Integer.parseInt(parser.getValue(p, "Type"));
						product.isVisible = Integer.parseInt(parser.getValue(p, "isVisible"));
						product.isFree = Integer.parseInt(parser.getValue(p, "isFree"));
						product.OrderNumber = Integer.parseInt(parser.getValue(p, "OrderNumber"));
						product.CatId = Integer.parseInt(parser.getValue(p, "CatId"));
						product.ParentId = Integer.parseInt(parser.getValue(p, "ParentId"));
						product.OtherCats = Integer.parseInt(parser.getValue(p, "OtherCats"));
						product.Duration = Integer.parseInt(parser.getValue(p, "Duration"));
						// Hidden products are skipped per section, as in GetProducts, and added to
						// the section's own productItems list.
						if (product.isVisible==1) item.productItems.add(product);
					}
					
					// Same descending OrderNumber order as GetProducts, applied to this section's
					// list only.
					Collections.sort(item.productItems, new Comparator<C_ProductItem>() {
			            @Override
			            public int compare(C_ProductItem lhs, C_ProductItem rhs) {
			                return rhs.OrderNumber - lhs.OrderNumber;
			            }
			        });
					
				}
				
				// Fewer than ten products clears ShowMoreButton. With ten or more the field keeps
				// whatever value C_HomePageItem starts with. Sections that skipped the branch are
				// checked against the list they were created with.
				if (item.productItems.size()<10) item.ShowMoreButton = false;
				
				homePageItems.add(item);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return homePageItems;
	}
	
	/**
	 * Returns a single C_UpdateInfo filled from GetUpdateInfoResult. If no such element is found,
	 * or the request fails with IOException, the new object comes back with its initial field
	 * values.
	 */
	public C_UpdateInfo GetUpdateInfo() throws Exception{
		C_UpdateInfo updateInfo = new C_UpdateInfo();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetUpdateInfo xmlns=\"http://services.media-portal.example/\" />\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);

		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetUpdateInfo");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			// The result element itself holds the fields, so the search targets the operation's
			// result wrapper rather than an item tag.
			NodeList nl = doc.getElementsByTagName("GetUpdateInfoResult");

			// Each matching element overwrites every field, so if several results appear the last
			// one wins.
			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);

				updateInfo.Id = Integer.parseInt(parser.getValue(e, "Id"));
				updateInfo.Title = parser.getValue(e, "Title");
				updateInfo.Description = parser.getValue(e, "Description");
				// isOptional and forceDirectDownload are stored as integers taken straight from
				// the reply; callers interpret them.
				updateInfo.isOptional = Integer.parseInt(parser.getValue(e,"isOptional"));
				updateInfo.FilePath = parser.getValue(e, "FilePath");
				updateInfo.forceDirectDownload = Integer.parseInt(parser.getValue(e, "forceDirectDownload"));
				// Version must parse as an int, or NumberFormatException leaves the method through
				// its throws clause.
				updateInfo.Version = Integer.parseInt(parser.getValue(e, "Version"));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return updateInfo;
	}
	
	/**
	 * Loads the full record of one product, including fields the list calls do not read:
	 * VideoFileName, Description, isNew, MoreInfo, BuyUrl and Albums. isVisible is stored but not
	 * used to filter, so a hidden product is still returned.
	 */
	public C_ProductItem GetProduct(int id) throws Exception{
		C_ProductItem item = new C_ProductItem();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetProduct xmlns=\"http://services.media-portal.example/\">\n" +
				"      <productId>" + id + "</productId>\n" +
				"    </GetProduct>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);
		
		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetProduct");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			// As in GetUpdateInfo, each result element overwrites the same item, so the last one
			// found wins.
			NodeList nl = doc.getElementsByTagName("GetProductResult");

			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);

				item.Id = Integer.parseInt(parser.getValue(e, "Id"));
				item.Title = parser.getValue(e, "Title");
				item.IconFileName = parser.getValue(e,"IconFileName");
				item.VideoFileName = parser.getValue(e,"VideoFileName");
				item.Type = Integer.parseInt(parser.getValue(e, "Type"));
				item.isVisible = Integer.parseInt(parser.getValue(e, "isVisible"));
				item.isFree = Integer.parseInt(parser.getValue(e, "isFree"));
				item.Description = parser.getValue(e, "Description");
				item.isNew = Integer.parseInt(parser.getValue(e, "isNew"));
				item.OrderNumber = Integer.parseInt(parser.getValue(e, "OrderNumber"));
				item.CatId = Integer.parseInt(parser.getValue(e, "CatId"));
				item.ParentId = Integer.parseInt(parser.getValue(e, "ParentId"));
				item.OtherCats = Integer.parseInt(parser.getValue(e, "OtherCats"));
				item.Duration = Integer.parseInt(parser.getValue(e, "Duration"));
				item.MoreInfo = parser.getValue(e, "MoreInfo");
				item.BuyUrl = parser.getValue(e, "BuyUrl");
				// Albums arrives as one string whose entries are joined by a separator character.
				String aItems = parser.getValue(e, "Albums");
				// Values of two characters or fewer count as no albums and leave the list
				// untouched. Longer values are split, so A, the separator, then B gives two
				// entries, A and B. split drops trailing empty strings, so a trailing separator
				// adds no empty entry.
				if (aItems.length()>2){
					for (String ai:aItems.split("\u255a")){
						item.Albums.add(ai);
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * Sends the search text escaped and returns the visible MenuItem results, sorted by
	 * OrderNumber from highest to lowest.
	 */
	public ArrayList<C_ProductItem> SearchProducts(String parse){
		ArrayList<C_ProductItem> productItems = new ArrayList<C_ProductItem>();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <Search xmlns=\"http://services.media-portal.example/\">\n" +
				"      <parse>" + escapeXml(parse) + "</parse>\n" +
				"    </Search>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);
		
		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "Search");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			// Search results use the MenuItem tag, not the TMenuItem tag used by GetProducts.
			// Unlike that call, each result also carries VideoFileName, Description and isNew.
			NodeList nl = doc.getElementsByTagName("MenuItem");

			for (int i = 0; i < nl.getLength(); i++) {
				C_ProductItem item = new C_ProductItem();
				Element e = (Element) nl.item(i);

				item.Id = Integer.parseInt(parser.getValue(e, "Id"));
				item.Title = parser.getValue(e, "Title");
				item.IconFileName = parser.getValue(e,"IconFileName");
				item.VideoFileName = parser.getValue(e, "VideoFileName");
				item.Type = Integer.parseInt(parser.getValue(e, "Type"));
				item.isVisible = Integer.parseInt(parser.getValue(e, "isVisible"));
				item.isFree = Integer.parseInt(parser.getValue(e, "isFree"));
				item.Description = parser.getValue(e, "Description");
				item.isNew = Integer.parseInt(parser.getValue(e, "isNew"));
				item.OrderNumber = Integer.parseInt(parser.getValue(e, "OrderNumber"));
				item.CatId = Integer.parseInt(parser.getValue(e, "CatId"));
				item.ParentId = Integer.parseInt(parser.getValue(e, "ParentId"));
				item.OtherCats = Integer.parseInt(parser.getValue(e, "OtherCats"));
				item.Duration = Integer.parseInt(parser.getValue(e, "Duration"));

				// Only items with isVisible equal to 1 are kept; everything else is parsed and
				// then discarded.
				if (item.isVisible==1) productItems.add(item);
			}

			// Descending by OrderNumber, the same comparator as GetProducts.
			Collections.sort(productItems, new Comparator<C_ProductItem>() {
	            @Override
	            public int compare(C_ProductItem lhs, C_ProductItem rhs) {
	                return rhs.OrderNumber - lhs.OrderNumber;
	            }
	        });
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return productItems;
	}
	
	/**
	 * Parses products under parentId the same way as SearchProducts, but returns them in ascending
	 * OrderNumber order.
	 */
	public ArrayList<C_ProductItem> GetProductRelateds(int parentId){
		ArrayList<C_ProductItem> productRelateds = new ArrayList<C_ProductItem>();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetProductRelateds xmlns=\"http://services.media-portal.example/\">\n" +
				"      <parentId>" + parentId + "</parentId>\n" +
				"    </GetProductRelateds>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);
		
		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetProductRelateds");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("MenuItem");

			for (int i = 0; i < nl.getLength(); i++) {
				C_ProductItem item = new C_ProductItem();
				Element e = (Element) nl.item(i);

				item.Id = Integer.parseInt(parser.getValue(e, "Id"));
				item.Title = parser.getValue(e, "Title");
				item.IconFileName = parser.getValue(e,"IconFileName");
				item.VideoFileName = parser.getValue(e, "VideoFileName");
				item.Type = Integer.parseInt(parser.getValue(e, "Type"));
				item.isVisible = Integer.parseInt(parser.getValue(e, "isVisible"));
				item.isFree = Integer.parseInt(parser.getValue(e, "isFree"));
				item.Description = parser.getValue(e, "Description");
				item.isNew = Integer.parseInt(parser.getValue(e, "isNew"));
				item.OrderNumber = Integer.parseInt(parser.getValue(e, "OrderNumber"));
				item.CatId = Integer.parseInt(parser.getValue(e, "CatId"));
				item.ParentId = Integer.parseInt(parser.getValue(e, "ParentId"));
				item.OtherCats = Integer.parseInt(parser.getValue(e, "OtherCats"));
				item.Duration = Integer.parseInt(parser.getValue(e, "Duration"));

				if (item.isVisible==1) productRelateds.add(item);
			}

			Collections.sort(productRelateds, new Comparator<C_ProductItem>() {
	            @Override
	            public int compare(C_ProductItem lhs, C_ProductItem rhs) {
	                // lhs minus rhs gives ascending order. For lhs 3 and rhs 7 the result is -4,
	                // so 3 sorts first, the reverse of the other product lists.
	                return lhs.OrderNumber - rhs.OrderNumber;
	            }
	        });
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return productRelateds;
	}
	
	/**
	 * Returns every Article element as a C_Article in document order. There is no visibility
	 * filter, and OrderId is stored but not used to sort.
	 */
	public ArrayList<C_Article> GetArticles(){
		ArrayList<C_Article> articles = new ArrayList<C_Article>();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetArticles xmlns=\"http://services.media-portal.example/\" />\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);
		
		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetArticles");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";

			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("Article");

			for (int i = 0; i < nl.getLength(); i++) {
				C_Article item = new C_Article();
				Element e = (Element) nl.item(i);

				item.Id = Integer.parseInt(parser.getValue(e, "Id"));
				item.Title = parser.getValue(e, "Title");
				item.LogoUrl = parser.getValue(e, "LogoUrl");
				item.Url = parser.getValue(e, "Url");
				item.Type = Integer.parseInt(parser.getValue(e, "Type"));
				// OrderId and Type must be numeric or the method ends with NumberFormatException.
				item.OrderId = Integer.parseInt(parser.getValue(e, "OrderId"));

				articles.add(item);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return articles;
	}
	
	/**
	 * Returns the visible educational items in document order. OrderId and Price are parsed but no
	 * sort is applied.
	 */
	public ArrayList<C_Educational> GetEducationls(){
		ArrayList<C_Educational> educationals = new ArrayList<C_Educational>();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetEductionls xmlns=\"http://services.media-portal.example/\" />\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);
		
		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetEductionls");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";

			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("Educational");

			for (int i = 0; i < nl.getLength(); i++) {
				C_Educational item = new C_Educational();
				Element e = (Element) nl.item(i);
				
				item.Id = Integer.parseInt(parser.getValue(e, "Id"));
				item.Title = parser.getValue(e, "Title");
				item.isVisible = Integer.parseInt(parser.getValue(e, "isVisible"));
				item.Duration = Integer.parseInt(parser.getValue(e, "Duration"));
				item.Logo = parser.getValue(e, "Logo");
				item.ViewType = Integer.parseInt(parser.getValue(e, "ViewType"));
				// Price is parsed as int, so a decimal value such as 10.5 throws
				// NumberFormatException.
				item.Price = Integer.parseInt(parser.getValue(e, "Price"));
				item.OrderId = Integer.parseInt(parser.getValue(e, "OrderId"));
				
				// Items whose isVisible is not 1 are dropped, as in the product lists.
				if (item.isVisible==1) educationals.add(item);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return educationals;
	}
	
	/**
	 * Fills one C_EducateDetail from GetEducateDetailResult. Only Id, EducateId and DownloadMode
	 * are parsed as numbers; the rest stay text.
	 */
	public C_EducateDetail GetEducateDetail(int eduId) throws Exception{
		C_EducateDetail educateDetail = new C_EducateDetail();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetEducateDetail xmlns=\"http://services.media-portal.example/\">\n" +
				"      <eduId>" + eduId + "</eduId>\n" +
				"    </GetEducateDetail>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);
		
		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetEducateDetail");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("GetEducateDetailResult");

			// With several result elements the last one overwrites the fields; with none, the
			// object keeps its initial values.
			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);

				educateDetail.Id = Integer.parseInt(parser.getValue(e, "Id"));
				educateDetail.EducateId = Integer.parseInt(parser.getValue(e, "EducateId"));
				educateDetail.Description = parser.getValue(e, "Description");
				educateDetail.VideoUrl = parser.getValue(e,"VideoUrl");
				educateDetail.Teacher = parser.getValue(e, "Teacher");
				educateDetail.DownloadMode = Integer.parseInt(parser.getValue(e, "DownloadMode"));
				educateDetail.PhoneNumber = parser.getValue(e, "PhoneNumber");
				educateDetail.RegisterLink = parser.getValue(e, "RegisterLink");
				educateDetail.Setting = parser.getValue(e, "Setting");

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return educateDetail;
	}
	
	/**
	 * Sends the name and phone, both escaped, and maps RegisterUserResult onto a new C_User. It
	 * does not store the user in App, so callers that need it as the current user must do so
	 * themselves.
	 */
	public C_User RegisterUser(String userName, String phone) throws Exception{
		C_User user = new C_User();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <RegisterUser xmlns=\"http://services.media-portal.example/\">\n" +
				"      <name>" + escapeXml(userName) + "</name>\n" +
				"      <phone>" + escapeXml(phone) + "</phone>\n" +
				"    </RegisterUser>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);

		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "RegisterUser");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("RegisterUserResult");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				user.Id = Integer.parseInt(parser.getValue(e, "Id"));
				user.UserName = parser.getValue(e, "UserName");
				user.Phone = parser.getValue(e, "Phone");
				user.Code = parser.getValue(e,"Code");
				user.isConfirmed = Integer.parseInt(parser.getValue(e,"isConfirmed"));
				// Wallet and isConfirmed must be numeric, or NumberFormatException propagates
				// through the throws clause.
				user.Wallet = Integer.parseInt(parser.getValue(e, "Wallet"));
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return user;
	}
	
	/**
	 * Sends the confirmation code with the phone, both escaped, and returns the user record the
	 * service reports, including isConfirmed and Wallet. Like RegisterUser, it leaves App.userInfo
	 * unchanged.
	 */
	public C_User ConfirmUser(String code, String phone) throws Exception{
		C_User user = new C_User();
		
		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <ConfirmUser xmlns=\"http://services.media-portal.example/\">\n" +
				"      <code>" + escapeXml(code) + "</code>\n" +
				"      <phone>" + escapeXml(phone) + "</phone>\n" +
				"    </ConfirmUser>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);

		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "ConfirmUser");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("ConfirmUserResult");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				user.Id = Integer.parseInt(parser.getValue(e, "Id"));
				user.UserName = parser.getValue(e, "UserName");
				user.Phone = parser.getValue(e, "Phone");
				user.Code = parser.getValue(e,"Code");
				user.isConfirmed = Integer.parseInt(parser.getValue(e,"isConfirmed"));
				user.Wallet = Integer.parseInt(parser.getValue(e, "Wallet"));
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return user;
	}
	
	/**
	 * Fetches a user by id and, after parsing, makes that user the app's current user by assigning
	 * App.userInfo and saving it through the given context.
	 */
	public C_User GetUser(Context context, int id) {
		C_User user = new C_User();

		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetUser xmlns=\"http://services.media-portal.example/\">\n" +
				"      <id>" + id + "</id>\n" +
				"    </GetUser>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";

		HttpClient httpClient = new DefaultHttpClient();

		// specifying the URL
		HttpPost httpPost = new HttpPost(url);

		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetUser");

			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);

			HttpResponse httpResp = httpClient.execute(httpPost);

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";

			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("GetUserResult");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				user.Id = Integer.parseInt(parser.getValue(e, "Id"));
				user.UserName = parser.getValue(e, "UserName");
				user.Phone = parser.getValue(e, "Phone");
				user.Code = parser.getValue(e,"Code");
				user.isConfirmed = Integer.parseInt(parser.getValue(e, "isConfirmed"));
				user.Wallet = Integer.parseInt(parser.getValue(e, "Wallet"));
			}

			// Runs after the loop whether or not a GetUserResult was found, so a reply without one
			// stores a default C_User as the current user. An IOException skips both lines and
			// leaves App.userInfo as it was.
			App.userInfo = user;
			App.saveUser(context);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return user;
	}
	
	/**
	 * Asks whether the current user owns productId. Returns true only when CheckPurchaseResult
	 * parses to 1; any other number, a missing response element or an IOException gives false.
	 */
	public boolean CheckPurchase(int productId) {
		
		boolean result = false;

		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <CheckPurchase xmlns=\"http://services.media-portal.example/\">\n" +
				"      <userId>" + App.userInfo.Id + "</userId>\n" +
				"      <productId>" + productId + "</productId>\n" +
				"    </CheckPurchase>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);

		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "CheckPurchase");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			// The result is a bare number, so the code finds the wrapping response element and
			// reads CheckPurchaseResult from inside it.
			NodeList nl = doc.getElementsByTagName("CheckPurchaseResponse");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				int r = Integer.parseInt(parser.getValue(e, "CheckPurchaseResult"));
				// For example, 1 gives true, while 0 or 2 gives false. If several response
				// elements appear, the last decides.
				if (r==1) result = true; else result = false;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Replaces the contents of App.userPurchases with the ProductId of every Purchase element
	 * returned for the current user.
	 */
	public void setPurchases() {
		
		// Cleared before the request, so after an IOException the collection stays empty rather
		// than keeping the previous purchases.
		App.userPurchases.clear();

		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <GetPurchases xmlns=\"http://services.media-portal.example/\">\n" +
				"      <userId>" + App.userInfo.Id + "</userId>\n" +
				"    </GetPurchases>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";
		
		HttpClient httpClient = new DefaultHttpClient();

	    // specifying the URL
	    HttpPost httpPost = new HttpPost(url);

		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "GetPurchases");
			
			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";
			
			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}
			
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("Purchase");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				// A non-numeric ProductId stops the loop with NumberFormatException, leaving only
				// the ids added before it.
				int productId = Integer.parseInt(parser.getValue(e, "ProductId"));
				App.userPurchases.add(productId);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Reports the current user and device to the service with checkMode, and returns the integer
	 * UserValidationResult unchanged.
	 */
	public int UserValidation(int checkMode) {

		// Returned as is when no UserValidationResponse element is found.
		int result = 1;

		String soapMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"  <soap:Body>\n" +
				"    <UserValidation xmlns=\"http://services.media-portal.example/\">\n" +
				"      <userId>" + App.userInfo.Id + "</userId>\n" +
				"      <deviceId>" + App.userInfo.deviceCode + "</deviceId>\n" +
				"      <checkMode>" + checkMode + "</checkMode>\n" +
				"    </UserValidation>\n" +
				"  </soap:Body>\n" +
				"</soap:Envelope>";

		HttpClient httpClient = new DefaultHttpClient();

		// specifying the URL
		HttpPost httpPost = new HttpPost(url);

		try {

			httpPost.addHeader("Host",host);
			httpPost.addHeader("Content-Type","text/xml; charset=UTF-8");
			httpPost.addHeader("SOAPAction",actionUrl + "UserValidation");

			// Set the SOAP string as Http post body
			StringEntity entity = new StringEntity(soapMsg, "utf-8");
			httpPost.setEntity(entity);

			HttpResponse httpResp = httpClient.execute(httpPost);

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(httpResp.getEntity().getContent()
			));

			String line, resp="";

			while ((line = reader.readLine()) != null) {
				if (resp.length()>0){
					resp += "\n" + line;
				}else{
					resp = line;
				}
			}

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(resp);
			NodeList nl = doc.getElementsByTagName("UserValidationResponse");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				// With several response elements the last value parsed is returned.
				result = Integer.parseInt(parser.getValue(e, "UserValidationResult"));
			}

		} catch (IOException e) {
			e.printStackTrace();
			// A failed request returns the same value as the initial default, so callers see 1 in
			// both cases.
			result = 1;
		}

		return result;
	}
}
