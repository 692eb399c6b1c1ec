// Stand-in for the AWS SDK's AmazonSNSClient (no SNS here): a process-wide, in-memory SNS holding
// platform endpoints (ARN "<platform application ARN with :app/ -> :endpoint/>/<uuid>", attributes
// Token, Enabled, CustomUserData) and topic subscriptions. One endpoint per token and platform
// application: creating it again with the same attributes returns it, with different ones fails as
// SNS does ("... Endpoint <arn> already exists with the same Token, but different attributes.").
// An unknown endpoint ARN gives NotFoundException.
package com.amazonaws.services.sns;

import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every client shares the same static maps, so endpoints and subscriptions persist across
 * instances and across tests in one process; the SDK client holds no such data and only sends
 * requests to SNS.
 */
public class AmazonSNSClient {

    private static final String TAG = "AmazonSNSClient";

    private static final String ATTRIBUTE_TOKEN = "Token";
    private static final String ATTRIBUTE_ENABLED = "Enabled";
    private static final String ATTRIBUTE_CUSTOM_USER_DATA = "CustomUserData";
    private static final String PROTOCOL_APPLICATION = "application";

    /** Endpoint ARN -> endpoint. */
    private static final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** Topic ARN -> (subscription ARN -> endpoint ARN). */
    private static final Map<String, Map<String, String>> subscriptions = new HashMap<>();

    private final CognitoCachingCredentialsProvider credentialsProvider;
    private final ClientConfiguration clientConfiguration;

    /**
     * The credentials provider and configuration are stored but never used: no request is signed
     * or sent, unlike the SDK client.
     */
    public AmazonSNSClient(CognitoCachingCredentialsProvider credentialsProvider, ClientConfiguration clientConfiguration) {
        this.credentialsProvider = credentialsProvider;
        this.clientConfiguration = clientConfiguration;
    }

    public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
        String applicationArn = request.getPlatformApplicationArn();
        String token = request.getToken();
        String customUserData = request.getCustomUserData() != null ? request.getCustomUserData() : "";

        if (applicationArn == null || !applicationArn.contains(":app/")) {
            throw new InvalidParameterException("Invalid parameter: PlatformApplicationArn Reason: "
                    + applicationArn + " is not a platform application ARN");
        }
        if (token == null || token.isEmpty()) {
            throw new InvalidParameterException("Invalid parameter: Token Reason: Token must not be empty");
        }

        synchronized (endpoints) {
            for (Endpoint endpoint : endpoints.values()) {
                if (endpoint.applicationArn.equals(applicationArn)
                        && token.equals(endpoint.attributes.get(ATTRIBUTE_TOKEN))) {
                    if (customUserData.equals(endpoint.attributes.get(ATTRIBUTE_CUSTOM_USER_DATA))) {
                        return new CreatePlatformEndpointResult(endpoint.arn);
                    }
                    throw new InvalidParameterException("Invalid parameter: Token Reason: Endpoint " + endpoint.arn
                            + " already exists with the same Token, but different attributes.");
                }
            }

            String arn = applicationArn.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
            Endpoint endpoint = new Endpoint(arn, applicationArn);
            endpoint.attributes.put(ATTRIBUTE_TOKEN, token);
            endpoint.attributes.put(ATTRIBUTE_ENABLED, "true");
            endpoint.attributes.put(ATTRIBUTE_CUSTOM_USER_DATA, customUserData);
            endpoints.put(arn, endpoint);

            Log.d(TAG, "Created endpoint " + arn);
            return new CreatePlatformEndpointResult(arn);
        }
    }

    public GetEndpointAttributesResult getEndpointAttributes(GetEndpointAttributesRequest request) {
        synchronized (endpoints) {
            Endpoint endpoint = findEndpoint(request.getEndpointArn());
            return new GetEndpointAttributesResult(new HashMap<>(endpoint.attributes));
        }
    }

    public void setEndpointAttributes(SetEndpointAttributesRequest request) {
        synchronized (endpoints) {
            Endpoint endpoint = findEndpoint(request.getEndpointArn());
            if (request.getAttributes() != null) {
                // Any attribute name is stored as given, whereas SNS rejects names outside its
                // defined endpoint attributes.
                endpoint.attributes.putAll(request.getAttributes());
            }
        }
    }

    public SubscribeResult subscribe(SubscribeRequest request) {
        String topicArn = request.getTopicArn();
        String endpointArn = request.getEndpoint();

        if (topicArn == null || topicArn.isEmpty()) {
            throw new InvalidParameterException("Invalid parameter: TopicArn");
        }
        // Only the application protocol is accepted here; SNS also accepts protocols such as http,
        // https, email, sms and sqs.
        if (!PROTOCOL_APPLICATION.equals(request.getProtocol())) {
            throw new InvalidParameterException("Invalid parameter: Protocol Reason: only application endpoints are served here");
        }

        synchronized (endpoints) {
            if (!endpoints.containsKey(endpointArn)) {
                throw new InvalidParameterException("Invalid parameter: Endpoint Reason: no endpoint " + endpointArn);
            }

            // A topic that was never created springs into being on first subscribe here, whereas
            // SNS answers NotFoundException.
            Map<String, String> topicSubscriptions = subscriptions.get(topicArn);
            if (topicSubscriptions == null) {
                topicSubscriptions = new LinkedHashMap<>();
                subscriptions.put(topicArn, topicSubscriptions);
            }

            for (Map.Entry<String, String> subscription : topicSubscriptions.entrySet()) {
                if (subscription.getValue().equals(endpointArn)) {
                    return new SubscribeResult(subscription.getKey());
                }
            }

            String subscriptionArn = topicArn + ":" + UUID.randomUUID();
            topicSubscriptions.put(subscriptionArn, endpointArn);
            return new SubscribeResult(subscriptionArn);
        }
    }

    /**
     * For tests: the endpoint ARNs subscribed to a topic, in subscription order.
     */
    public static List<String> getSubscribedEndpoints(String topicArn) {
        synchronized (endpoints) {
            Map<String, String> topicSubscriptions = subscriptions.get(topicArn);
            return topicSubscriptions != null
                    ? new ArrayList<>(topicSubscriptions.values())
                    : new ArrayList<String>();
        }
    }

    private static Endpoint findEndpoint(String endpointArn) {
        Endpoint endpoint = endpointArn != null ? endpoints.get(endpointArn) : null;
        if (endpoint == null) {
            throw new NotFoundException("Endpoint does not exist");
        }
        return endpoint;
    }

    private static final class Endpoint {
        final String arn;
        final String applicationArn;
        final Map<String, String> attributes = new HashMap<>();

        Endpoint(String arn, String applicationArn) {
            this.arn = arn;
            this.applicationArn = applicationArn;
        }
    }
}
