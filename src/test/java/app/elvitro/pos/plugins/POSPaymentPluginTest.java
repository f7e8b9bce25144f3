/*
 * Drives POSPayment.startPayment end to end through the WebView's androidBridge interface. Each
 * test posts a JSON message, reads the intent the plugin started, and feeds a result back through
 * the activity shadow. It then parses the JSON that the bridge evaluates back into the WebView.
 * Plugin calls finish off the main thread, so every lookup polls through until, which idles the
 * main looper between tries. Each test gets a fresh activity from MainActivityTest.start.
 */
package app.elvitro.pos.plugins;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.elvitro.pos.MainActivity;
import app.elvitro.pos.MainActivityTest;

import com.getcapacitor.MessageHandler;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls POSPayment.startPayment through MainActivity's bridge as the web layer does. */
@RunWith(RobolectricTestRunner.class)
public class POSPaymentPluginTest {
    private MainActivity activity;
    /**
     * Counts posted calls so each one gets its own callback id within a test, which lets answer
     * tell one call's reply from another's.
     */
    private int calls;

    @Before
    public void start() {
        activity = MainActivityTest.start();
    }

    /** Posts the call to the WebView's androidBridge and returns its callback id. */
    private String startPayment(String options) {
        // The pre-increment makes the first id "call1". options is spliced raw into the JSON, so
        // callers pass comma-separated key-value pairs without braces.
        String callbackId = "call" + ++calls;
        MessageHandler androidBridge = (MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge");
        androidBridge.postMessage("{\"type\":\"message\",\"pluginId\":\"POSPayment\",\"methodName\":\"startPayment\",\"callbackId\":\""
            + callbackId + "\",\"options\":{" + options + "}}");
        return callbackId;
    }

    /** The intent that the plugin started for the payment app. */
    private Intent paymentApp() {
        // Each call takes the next queued started-for-result intent, so tests that start several
        // payments read the intents in the order they were started.
        return until(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
    }

    /** The payment app answers; returns what the bridge hands back to the web layer. */
    private JSONObject answer(String callbackId, Intent request, int resultCode, Intent data) throws Exception {
        // Delivers the result to the activity as if the payment app had finished, matched to the
        // request intent the plugin sent.
        shadowOf(activity).receiveResult(request, resultCode, data);
        return answer(callbackId);
    }

    private JSONObject answer(String callbackId) throws Exception {
        String js = until(() -> {
            String last = shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
            // Only a script that names this callback id counts; an earlier call's reply still left
            // as the last script yields null and the wait goes on.
            return last != null && last.contains("\"callbackId\":\"" + callbackId + "\"") ? last : null;
        });
        // The evaluated script wraps the reply in a function call, so the text between the first
        // '(' and the last ')' is the JSON object.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    private static String reason(JSONObject answer) throws Exception {
        // Rejections carry their text under error.message.
        return answer.getJSONObject("error").getString("message");
    }

    /** PagSeguro's and Stone's answer to an approved payment. */
    private static Intent approval() {
        // The pagseguro and ton tests share this intent, so one set of extras serves both, and
        // assertApproved checks that they map to nsu, authCode and brand.
        return new Intent().putExtra("nsu", "777").putExtra("authorizationCode", "A1").putExtra("cardBrand", "ELO");
    }

    private static void assertApproved(JSONObject answer) throws Exception {
        JSONObject paid = answer.getJSONObject("data");
        assertEquals("success", paid.getString("status"));
        assertEquals("777", paid.getString("nsu"));
        assertEquals("A1", paid.getString("authCode"));
        assertEquals("ELO", paid.getString("brand"));
    }

    /** Waits, with a bound, for Capacitor's plugin thread and then the main looper. */
    private static <T> T until(Supplier<T> found) {
        // 500 tries with a 10 ms sleep bound the wait near the 5 s in the failure message. The
        // looper is idled before each check so that main-thread work posted by the plugin runs
        // first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) return value;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no answer in 5 s");
    }

    @Test
    public void msitefTakesTheAmountInCentsAndResolvesAnApproval() throws Exception {
        // The amount 19.99 must arrive as "1999" cents, sent as a String. The credit method must
        // map to modalidade "3", and the installments must also be sent as a String.
        String call = startPayment("\"provider\":\"msitef\",\"amount\":19.99,\"method\":\"credit\",\"installments\":3");
        Intent request = paymentApp();
        assertEquals("br.com.softwareexpress.sitef.msitef.ACTIVITY_COLETA", request.getAction());
        assertEquals("1999", request.getStringExtra("valor"));
        assertEquals("3", request.getStringExtra("modalidade"));
        assertEquals("3", request.getStringExtra("numParcelas"));

        // CODRESP "0" marks the approval. The reply copies NSUSITEF, CODAUTORIZACAO, BANDEIRA and
        // COMPROVANTE into nsu, authCode, brand and receipt.
        Intent approval = new Intent().putExtra("CODRESP", "0").putExtra("NSUSITEF", "000123")
            .putExtra("CODAUTORIZACAO", "A1B2").putExtra("BANDEIRA", "VISA").putExtra("COMPROVANTE", "VIA CLIENTE");
        JSONObject paid = answer(call, request, RESULT_OK, approval).getJSONObject("data");
        assertEquals("success", paid.getString("status"));
        assertEquals("000123", paid.getString("nsu"));
        assertEquals("A1B2", paid.getString("authCode"));
        assertEquals("VISA", paid.getString("brand"));
        assertEquals("VIA CLIENTE", paid.getString("receipt"));
    }

    @Test
    public void pagSeguroTakesIntCentsAndResolvesAnApproval() throws Exception {
        String call = startPayment("\"provider\":\"pagseguro\",\"amount\":19.99,\"method\":\"debit\",\"installments\":2");
        Intent request = paymentApp();
        assertEquals("br.com.uol.pagseguro.plugpag.ACTION_PAYMENT", request.getAction());
        // The same 19.99 must arrive here as the int 1999 rather than a String.
        assertEquals(1999, request.getIntExtra("amount", -1));
        assertEquals(2, request.getIntExtra("paymentMethod", -1));
        assertEquals(2, request.getIntExtra("installments", -1));

        assertApproved(answer(call, request, RESULT_OK, approval()));
    }

    @Test
    public void tonTakesLongCentsAndResolvesAnApproval() throws Exception {
        String call = startPayment("\"provider\":\"ton\",\"amount\":19.99,\"method\":\"debit\",\"installments\":1");
        Intent request = paymentApp();
        assertEquals("com.stone.action.PAYMENT", request.getAction());
        // The "ton" provider must send the amount as a long and the method as an upper-case name.
        assertEquals(1999L, request.getLongExtra("amount", -1));
        assertEquals("DEBIT", request.getStringExtra("paymentMethod"));

        assertApproved(answer(call, request, RESULT_OK, approval()));
    }

    @Test
    public void eachProviderCodesTheMethodAndFallsBackToCredit() {
        // msitef must code debit as "2" and pix as "122". The pagseguro provider must send pix as
        // 1, and the stone provider must send it as CREDIT, the credit fallback the test name
        // refers to.
        startPayment("\"provider\":\"msitef\",\"amount\":10,\"method\":\"debit\"");
        assertEquals("2", paymentApp().getStringExtra("modalidade"));
        startPayment("\"provider\":\"msitef\",\"amount\":10,\"method\":\"pix\"");
        assertEquals("122", paymentApp().getStringExtra("modalidade"));
        startPayment("\"provider\":\"pagseguro\",\"amount\":10,\"method\":\"pix\"");
        assertEquals(1, paymentApp().getIntExtra("paymentMethod", -1));
        startPayment("\"provider\":\"stone\",\"amount\":10,\"method\":\"pix\"");
        assertEquals("CREDIT", paymentApp().getStringExtra("paymentMethod"));
    }

    @Test
    public void msitefRefusesDenialsAndCancellations() throws Exception {
        String call = startPayment("\"provider\":\"msitef\",\"amount\":10");
        // A non-zero CODRESP counts as a rejection even with RESULT_OK. MSG_EXEC supplies the
        // message, and without it the fixed default checked next is used.
        Intent denial = new Intent().putExtra("CODRESP", "5").putExtra("MSG_EXEC", "Saldo insuficiente");
        assertEquals("Saldo insuficiente", reason(answer(call, paymentApp(), RESULT_OK, denial)));

        call = startPayment("\"provider\":\"msitef\",\"amount\":10");
        Intent bare = new Intent().putExtra("CODRESP", "5");
        assertEquals("Transação negada ou cancelada", reason(answer(call, paymentApp(), RESULT_OK, bare)));

        call = startPayment("\"provider\":\"msitef\",\"amount\":10");
        // RESULT_CANCELED with no data gives a message of its own, distinct from a denial.
        assertEquals("Pagamento cancelado ou falhou", reason(answer(call, paymentApp(), RESULT_CANCELED, null)));
    }

    @Test
    public void pagSeguroAndStoneRefuseWhatIsNoApproval() throws Exception {
        String call = startPayment("\"provider\":\"pagseguro\",\"amount\":10");
        assertEquals("Pagamento cancelado pelo usuário ou falhou no PagSeguro",
            reason(answer(call, paymentApp(), RESULT_CANCELED, new Intent())));

        call = startPayment("\"provider\":\"stone\",\"amount\":10");
        // For the stone provider, RESULT_OK with null data is still rejected, so the result code
        // alone does not make an approval.
        assertEquals("Pagamento cancelado ou falhou na Stone/Ton", reason(answer(call, paymentApp(), RESULT_OK, null)));
    }

    @Test
    public void refusesBeforeOpeningAnyApp() throws Exception {
        // These rejections come before any intent is started, so the reply is read without
        // receiveResult. A zero amount and a missing amount fail with the same message, and an
        // unknown provider is named in its message.
        assertEquals("Valor inválido para pagamento", reason(answer(startPayment("\"provider\":\"msitef\",\"amount\":0"))));
        assertEquals("Valor inválido para pagamento", reason(answer(startPayment("\"provider\":\"msitef\""))));
        assertEquals("Provedor não suportado: paypal", reason(answer(startPayment("\"provider\":\"paypal\",\"amount\":10"))));

        // With activity checking on, starting an intent that no activity resolves throws, which
        // stands in for an absent payment app. The plugin must report the error with the fixed
        // prefix, and no started intent may be recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        String noApp = reason(answer(startPayment("\"provider\":\"msitef\",\"amount\":10")));
        assertTrue(noApp, noApp.startsWith("Erro ao abrir app de pagamento: "));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
