/*
 * Serializable base for all analytics events: it carries the user's login state, optional topic
 * lists, custom key-value parameters per backend and the set of backends allowed to receive the
 * event. Parameters stored under BackendType.ALL apply to every backend, and a lookup for one
 * backend merges them with that backend's own entries; the backend's entries win when keys clash.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Event implements Serializable {

    private static final long serialVersionUID = 524563578562572L;
    /**
     * Keyed by backend; the ALL entry holds the parameters shared by every backend.
     */
    private Map<BackendType, Map<String, String>> customParameters = new HashMap<>();
    /**
     * A mutable copy of a one-element list, so by default every backend may send and the clear and
     * add calls below work.
     */
    private List<BackendType> backendTypesToSend = new ArrayList<>(Collections.singletonList(BackendType.ALL));
    private UserInfoParameter info;
    private SKLeikiInformation leikiInformation;

    public Event() {
    }

    public UserInfoParameter getInfo() {
        return info;
    }

    public void setInfo(UserInfoParameter info) {
        this.info = info;
    }

    public SKLeikiInformation getLeikiInformation() {
        return leikiInformation;
    }

    public void setLeikiInformation(SKLeikiInformation leikiInformation) {
        this.leikiInformation = leikiInformation;
    }

    /**
     * A query for ALL always passes; any other type passes if the event allows ALL or lists that
     * type.
     */
    public boolean canSendForBackendType(BackendType type) {
        return type == BackendType.ALL || (backendTypesToSend.contains(BackendType.ALL) || backendTypesToSend.contains(type));
    }

    /**
     * Set for what backend this event can be sent
     *
     * @param types The types that can send events  - Null assumes ALL
     */
    public void setAllowedBackendTypes(BackendType... types) {
        // Replaces the allowed set rather than adding to it; a call with no arguments leaves the
        // list empty, so only queries for ALL pass.
        backendTypesToSend.clear();
        if (types == null) {
            backendTypesToSend.add(BackendType.ALL);
            return;
        }
        backendTypesToSend.addAll(Arrays.asList(types));
    }

    public Map<String, String> getCustomParameters() {
        return getCustomParameters(BackendType.ALL);
    }

    public Map<String, String> getCustomParameters(BackendType backendType) {
        return getCustomParameters(backendType, false);
    }

    /**
     * With exactMatch the stored map or null is returned; for ALL the shared map itself is
     * returned and may be null; any other type gets a new merged map that is never null, e.g. ALL
     * {a=1,b=2} and type {b=3} give {a=1,b=3}.
     */
    public Map<String, String> getCustomParameters(BackendType backendType, boolean exactMatch) {
        if (exactMatch) {
            return customParameters.get(backendType);
        }
        Map<String, String> allMap = customParameters.get(BackendType.ALL);
        if (backendType == BackendType.ALL) {
            return allMap;
        }
        Map<String, String> resultMap = new HashMap<>();
        if (allMap != null && !allMap.isEmpty()) {
            resultMap.putAll(allMap);
        }
        Map<String, String> backendMap = customParameters.get(backendType);
        if (backendMap != null && !backendMap.isEmpty()) {
            resultMap.putAll(backendMap);
        }
        return resultMap;
    }

    /**
     * Adds a custom parameter for event
     * Key needs to be unique i.e. using some prefix is recommended, e.g. "custom_variable"
     *
     * @param key   Key
     * @param value Value
     */

    public void addCustomParameter(String key, String value) {
        addCustomParameter(BackendType.ALL, key, value);
    }

    public void addCustomParameter(BackendType backendType, String key, String value) {
        Map<String, String> parameters = customParameters.get(backendType);
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put(key, value);
        customParameters.put(backendType, parameters);
    }
}
