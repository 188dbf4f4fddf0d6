package scratchsvc;

import com.zenmeno.tpms.stub.ServiceStandIn;
import com.zenmeno.tpms.utility.*;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchSvcTest {
	@Test
	public void t() throws Exception {
		ServiceStandIn s = ServiceStandIn.start(0);
		try {
			s.addMember("a@b.c", "x");
			HttpPost p = new HttpPost(s.getAddress() + "/TPMS/Service/MemberLogin");
			p.setEntity(new UrlEncodedFormEntity(java.util.List.of(new org.apache.http.message.BasicNameValuePair("Email", "a@b.c"), new org.apache.http.message.BasicNameValuePair("Password", "x")), "UTF-8"));
			String v = EntityUtils.toString(new DefaultHttpClient().execute(p).getEntity(), "UTF-8");
			System.out.println("BODY " + v);
			WebServiceDO.LoginDO d = new WebserviceParser().parserMemberLogin(v);
			System.out.println("PARSED " + d.ResponseData.LoginStatus + " " + d.ResponseData.Token);
		} catch (Throwable t) { t.printStackTrace(System.out); }
		s.stop();
	}
}
