/*
 * Robolectric tests for the audit calls: storing an image, listing report and violation types, and
 * how server and network failures reach the callback. Each call gets complete, which saves the
 * value and error and then sets done. await polls done, so a test resets done before its next
 * call; otherwise the wait would pass at once.
 */
package com.jaldavan.npf.sdk.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.SdkTestBase;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mockwebserver3.RecordedRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuditTest extends SdkTestBase {
    /**
     * Each callback overwrites both references.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<NPFError> error = new AtomicReference<>();
    private volatile boolean done;

    private void complete(Object value, NPFError e) {
        result.set(value);
        error.set(e);
        // done is written last, so once await sees it, the value and error are already in place.
        done = true;
    }

    @Test
    public void storesAnImageAndReadsItBack() throws Exception {
        init();
        route("POST /1.0.0/audit/image_upload", 201, "{\"id\":\"img1\",\"createdAt\":1760000000000,"
                + "\"content\":{\"width\":4,\"height\":3,\"format\":\"png\",\"url\":\"https://cdn/img1.png\"}}");
        // Uploads three bytes; the reply's fields become the ImageData that is read below.
        ImageData.storeImageData(new byte[] {1, 2, 3}, this::complete);
        await(() -> done);
        ImageData image = (ImageData) result.get();
        assertEquals("img1", image.getImageId());
        assertEquals(1760000000000L, image.getCreatedAt());
        assertEquals(4, image.getWidth());
        assertEquals(3, image.getHeight());
        assertEquals("png", image.getFormat());
        assertEquals("https://cdn/img1.png", image.getUrl());
        RecordedRequest post = request("POST /1.0.0/audit/image_upload");
        // The SDK sends the token from the login reply as a bearer token.
        assertEquals("Bearer baas-token", post.getHeaders().get("Authorization"));
        // The bytes travel as text in the rawContent field of the JSON body.
        assertEquals("AQID", new JSONObject(post.getBody().utf8()).getString("rawContent"));
    }

    @Test
    public void listsReportAndViolationTypes() {
        init();
        route("GET /1.0.0/audit/report_types", 200, "{\"items\":[{\"id\":\"r1\",\"name\":\"Spam\",\"language\":\"en-US\"}]}");
        route("GET /1.0.0/audit/violation_types", 200,
                "{\"items\":[{\"id\":\"v1\",\"name\":\"Abuse\",\"description\":\"Hurts others\",\"language\":\"ja\"}]}");
        // The locale en_US is sent as en-US in the language query parameter.
        ReportType.getAsList("en_US", this::complete);
        await(() -> done);
        ReportType report = (ReportType) ((List<?>) result.get()).get(0);
        assertEquals("r1 Spam en-US", report.getReportTypeId() + " " + report.getReportTypeName() + " " + report.getLanguage());
        RecordedRequest get = request("GET /1.0.0/audit/report_types");
        assertEquals("en-US", get.getUrl().queryParameter("language"));
        assertEquals("Bearer baas-token", get.getHeaders().get("Authorization"));

        done = false;
        // An empty language leaves the parameter out entirely.
        ViolationType.getAsList("", this::complete);
        await(() -> done);
        ViolationType violation = (ViolationType) ((List<?>) result.get()).get(0);
        assertEquals("v1 Abuse Hurts others ja", violation.getViolationTypeId() + " " + violation.getViolationTypeName()
                + " " + violation.getViolationTypeDescription() + " " + violation.getLanguage());
        assertNull(request("GET /1.0.0/audit/violation_types").getUrl().queryParameter("language"));
    }

    @Test
    public void errorsReachTheCallback() throws Exception {
        init();
        // A 503 with body busy reaches the callback as an NPF_ERROR carrying that code, with the
        // body as its message.
        route("GET /1.0.0/audit/report_types", 503, "busy");
        ReportType.getAsList(null, this::complete);
        await(() -> done);
        assertEquals(NPFError.ErrorType.NPF_ERROR, error.get().getErrorType());
        assertEquals(503, error.get().getErrorCode());
        assertEquals("busy", error.get().getErrorMessage());

        done = false;
        // A 200 reply whose item has only an id still ends in an error, with code 500.
        route("GET /1.0.0/audit/violation_types", 200, "{\"items\":[{\"id\":\"v1\"}]}");
        ViolationType.getAsList(null, this::complete);
        await(() -> done);
        assertEquals(500, error.get().getErrorCode());

        done = false;
        // With the server closed, the upload cannot connect and comes back as a network error with
        // code 0.
        server.close();
        ImageData.storeImageData(new byte[] {1}, this::complete);
        await(() -> done);
        assertEquals(NPFError.ErrorType.NETWORK_ERROR, error.get().getErrorType());
        assertEquals(0, error.get().getErrorCode());
    }
}
