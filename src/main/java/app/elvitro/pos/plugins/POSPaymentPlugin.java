/*
 * Bridges payment requests from the web layer to external payment apps and returns their outcome.
 * startPayment reads the provider, amount, method and installment count, converts the amount to
 * cents, and launches one of three Android activities for msitef, pagseguro, or stone/ton. Each
 * launch names a callback, and that callback reads the returned Intent to resolve or reject the
 * same PluginCall. Every call therefore ends in one of three ways: rejected in startPayment,
 * settled in a callback, or left open when the callback gets no call.
 */
package app.elvitro.pos.plugins;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Plugin customizado para integração com terminais POS.
 * Suporta TEF via MSitef, PagSeguro e Stone/Ton.
 */
@CapacitorPlugin(name = "POSPayment")
public class POSPaymentPlugin extends Plugin {

    @PluginMethod
    public void startPayment(PluginCall call) {
        // Missing fields fall back to these defaults, so a bare call means an msitef credit
        // payment in one installment with amount 0.
        String provider = call.getString("provider", "msitef");
        double amount = call.getDouble("amount", 0.0);
        String method = call.getString("method", "credit");
        int installments = call.getInt("installments", 1);

        // This check also catches a missing amount, since it defaults to 0.0, along with any
        // negative value.
        if (amount <= 0.0) {
            call.reject("Valor inválido para pagamento");
            return;
        }

        // Converte para centavos (ex: R$ 10,50 -> 1050 centavos)
        long centAmount = Math.round(amount * 100);

        // Math.round above avoids truncation from binary fractions: 19.99 * 100 is
        // 1998.9999999999998, which rounds to 1999 where a cast would give 1998.
        try {
            // Provider names are matched without regard to case, so "MSITEF" and "msitef" take the
            // same branch.
            if ("msitef".equalsIgnoreCase(provider)) {
                // Intent Android para MSitef (TEF)
                Intent intent = new Intent("br.com.softwareexpress.sitef.msitef.ACTIVITY_COLETA");
                intent.putExtra("empresa", "ElviTro");
                intent.putExtra("cnpj", "00000000000000");
                intent.putExtra("valor", String.valueOf(centAmount));
                
                // Modalidade: 3 = Crédito, 2 = Débito, 122 = Pix
                String modalidade = "3";
                // Only "debit" and "pix" change the default; any other method string, including
                // unknown ones, is sent as credit.
                if ("debit".equalsIgnoreCase(method)) {
                    modalidade = "2";
                } else if ("pix".equalsIgnoreCase(method)) {
                    modalidade = "122";
                }
                intent.putExtra("modalidade", modalidade);
                intent.putExtra("transacoesHabilitadas", "16");
                intent.putExtra("numParcelas", String.valueOf(installments));
                intent.putExtra("comprovante", "1");

                // The string must match the name of an @ActivityCallback method in this class,
                // because the result is routed by that name.
                startActivityForResult(call, intent, "handleMSiTefResult");
            } else if ("pagseguro".equalsIgnoreCase(provider)) {
                // Integração com PagSeguro
                Intent intent = new Intent("br.com.uol.pagseguro.plugpag.ACTION_PAYMENT");
                // This provider receives the cent amount as an int extra. The msitef branch sends
                // it as a decimal string and the stone branch as a long.
                intent.putExtra("amount", (int)centAmount);
                int paymentMethodCode = 1; // 1 = Crédito
                // Every method except "debit", including "pix", sends code 1 here.
                if ("debit".equalsIgnoreCase(method)) {
                    paymentMethodCode = 2; // 2 = Débito
                }
                intent.putExtra("paymentMethod", paymentMethodCode);
                intent.putExtra("installments", installments);
                intent.putExtra("userReference", "Venda PDV Pro");
                
                startActivityForResult(call, intent, "handlePagSeguroResult");
            } else if ("stone".equalsIgnoreCase(provider) || "ton".equalsIgnoreCase(provider)) {
                // Integração com Stone/Ton
                Intent intent = new Intent("com.stone.action.PAYMENT");
                intent.putExtra("amount", centAmount);
                String paymentMethod = "CREDIT";
                if ("debit".equalsIgnoreCase(method)) {
                    paymentMethod = "DEBIT";
                }
                intent.putExtra("paymentMethod", paymentMethod);
                intent.putExtra("installments", installments);
                intent.putExtra("userReference", "Venda PDV Pro");
                
                startActivityForResult(call, intent, "handleStoneResult");
            } else {
                // An unrecognised provider is rejected here, so no activity starts and no callback
                // runs.
                call.reject("Provedor não suportado: " + provider);
            }
        } catch (Exception e) {
            // Errors from building or starting the Intent reject the call here, so it is never
            // left open.
            call.reject("Erro ao abrir app de pagamento: " + e.getMessage());
        }
    }

    @ActivityCallback
    private void handleMSiTefResult(PluginCall call, ActivityResult result) {
        // With no saved call there is nothing to resolve or reject, so the result is dropped.
        if (call == null) return;

        int resultCode = result.getResultCode();
        Intent data = result.getData();

        // A result counts as success only with RESULT_OK, a data Intent, and a CODRESP of exactly
        // "0". Any other code is read as a denial.
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            String codResp = data.getStringExtra("CODRESP");
            if ("0".equals(codResp)) {
                JSObject ret = new JSObject();
                ret.put("status", "success");
                ret.put("nsu", data.getStringExtra("NSUSITEF"));
                ret.put("authCode", data.getStringExtra("CODAUTORIZACAO"));
                ret.put("brand", data.getStringExtra("BANDEIRA"));
                ret.put("receipt", data.getStringExtra("COMPROVANTE"));
                ret.put("message", "Pagamento aprovado");
                call.resolve(ret);
            } else {
                String errorMsg = data.getStringExtra("MSG_EXEC");
                // The app's own MSG_EXEC text takes priority, with a generic message used only
                // when it is absent.
                call.reject(errorMsg != null ? errorMsg : "Transação negada ou cancelada");
            }
        } else {
            call.reject("Pagamento cancelado ou falhou");
        }
    }

    @ActivityCallback
    private void handlePagSeguroResult(PluginCall call, ActivityResult result) {
        if (call == null) return;

        int resultCode = result.getResultCode();
        Intent data = result.getData();

        // Unlike msitef, this branch checks no response code, so RESULT_OK with data is always
        // reported as success. Missing extras become null fields.
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            JSObject ret = new JSObject();
            ret.put("status", "success");
            ret.put("nsu", data.getStringExtra("nsu"));
            ret.put("authCode", data.getStringExtra("authorizationCode"));
            ret.put("brand", data.getStringExtra("cardBrand"));
            ret.put("message", "Pagamento aprovado via PagSeguro");
            call.resolve(ret);
        } else {
            call.reject("Pagamento cancelado pelo usuário ou falhou no PagSeguro");
        }
    }

    @ActivityCallback
    private void handleStoneResult(PluginCall call, ActivityResult result) {
        if (call == null) return;

        int resultCode = result.getResultCode();
        Intent data = result.getData();

        // The same rule as the PagSeguro handler applies, reading the same extra keys, and only
        // the message differs.
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            JSObject ret = new JSObject();
            ret.put("status", "success");
            ret.put("nsu", data.getStringExtra("nsu"));
            ret.put("authCode", data.getStringExtra("authorizationCode"));
            ret.put("brand", data.getStringExtra("cardBrand"));
            ret.put("message", "Pagamento aprovado via Stone/Ton");
            call.resolve(ret);
        } else {
            call.reject("Pagamento cancelado ou falhou na Stone/Ton");
        }
    }
}
