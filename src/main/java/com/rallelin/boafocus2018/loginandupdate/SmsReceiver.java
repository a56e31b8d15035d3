package com.rallelin.boafocus2018.loginandupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives incoming SMS (RECEIVE_SMS, asked for by LoginActivity and OtpActivity) and hands the OTP code
 * in the text to OtpActivity, which listens for the broadcast "SmsBroadcast" with the extra "code".
 */
public class SmsReceiver extends BroadcastReceiver {

    // the code is the first group of 4 to 8 digits in the message
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            if (message != null && message.getMessageBody() != null) {
                text.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE_PATTERN.matcher(text);
        if (matcher.find()) {
            Intent codeIntent = new Intent("SmsBroadcast");
            codeIntent.setPackage(context.getPackageName());
            codeIntent.putExtra("code", matcher.group(1));
            context.sendBroadcast(codeIntent);
        }
    }
}
