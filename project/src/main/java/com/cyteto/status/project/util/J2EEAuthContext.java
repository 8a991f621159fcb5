package com.cyteto.status.project.util;

import com.cyteto.status.project.ProjectAuthContext;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Status web user context provider. Loads a list of groupnames
 * (J2EE roles) and instances a status group for a user according
 * to his role membership.
 *
 * <p>Call {@link #J2EEAuthContext(Principal, RoleAdapter)} passing
 * a user object and a role adapter. The role adapter wraps the
 * J2EE role interface and is used to get rid of environment dependencies.</p>
 *
 * <p>The constructor then loads a set of predefined, webapp specific
 * group names. Each group is checked against the user's role membership, until
 * membership is detected. This group becomes the status group of the
 * underlying user.</p>
 *
 * <p>Note the ordering of the list. Groups are checked for membership from
 * the top of the list down. Therefore the higher the role entry, the more
 * permissions there are. This allows the scheme where a permission is granted
 * if the user is member in <b>at least one group</b> and not in <b>all
 * groups</b>.</p>
 *
 * <p>The list contains entries for a group membership detection.
 * It is loaded from the resource <code>$RESROOT/$CLASSPATH/com/cyteto/
 * status/project/util/j2eeAuthContextRoles.properties</code>. Roles are stored
 * in a file 'j2eeAuthContextRoles.properties'. It is expected to contain an
 * entry for each group name. The valid syntax is<pre>
 *   role.<em>nn</em>=<em>rolename</em></pre>
 * Entries are processed according to the ascending order of the literal
 * 'nn'.</p>
 */
public class J2EEAuthContext implements ProjectAuthContext {

    private static final Log log = LogFactory.getLog(J2EEAuthContext.class);


    public static interface RoleAdapter {

        boolean isUserInRole(String role);

    }

    private static final String ROLES_PATH =
        "com/cyteto/status/project/util/j2eeAuthContextRoles.properties";

    private String userName;

    private String group;

    private static String[] role;

    static {
        // Runs once, when the class is initialised. A RuntimeException thrown by loadRoles
        // surfaces as ExceptionInInitializerError, and every later use of the class then fails
        // with NoClassDefFoundError.
        loadRoles(ROLES_PATH);
    }


    /**
     * Creates a context for the given user using the group names from
     * {@link #ROLES_PATH}. Iterates through the list of group names
     * and checks for membership. The firsts matching group name
     * becomes the user's groupname. If a user is not a member of a single
     * group from the list the internal <code>nogroup</code> will be
     * used for him.
     *
     * @param user the user
     * @param roleAdapter a roleAdapter from the application container
     *  or some servlet.
     *
     * @throws IllegalArgumentException if either argument is <code>null</code>
     */
    public J2EEAuthContext(Principal user, RoleAdapter roleAdapter) {

        if (user == null || roleAdapter == null) {
            log.fatal("<init>: null user or role apdapter");
            throw new IllegalArgumentException("null user or role apdapter");
        }

        userName = user.getName();

        // membership detection. iterate from lowest to highest entry
        for (int i = 0; group == null && i < role.length; ++i) {
            // The first role the user holds wins, because the loop condition stops once group is
            // set. If the resource has no role.nn entries, every user gets "nogroup".
            if (roleAdapter.isUserInRole(role[i])) {
                group = role[i];
            }
        }
        // no hit. use the lantern bearer
        if (group == null) {
            group =  "nogroup";
        }

        if (log.isDebugEnabled()) {
            log.debug("<init>: user: " + user + ", group: " + group);
        }
    }


    public String getUser() {
        return userName;
    }

    public String getStatusGroup() {
        return group;
    }

    /* ************************ PRIVATE AND INTERNAL DEFINITIONS ********** */


    private static void loadRoles(String path) {

        try {

            // loading the properties is simple but the values are not ordered
            ClassLoader cl = J2EEAuthContext.class.getClassLoader();
            InputStream s = cl.getResourceAsStream(path);
            if (s == null) {
                log.fatal("loadRoles: null roles resource: " + path);
                throw new RuntimeException("loadRoles: null roles resource");
            }

            Properties p = new Properties();
            p.load(s);
            s.close();

            // so filter entries, sort them by their index...
            SortedMap r = new TreeMap();
            // matches() needs the whole key to fit, so keys like "roles.1" or "role.1.x" are
            // skipped. Digits only, so there is no sign.
            Pattern pat = Pattern.compile("role\\.(\\d+)");
            Enumeration i = p.propertyNames();
            while (i.hasMoreElements()) {
                String k = (String)(i.nextElement());
                Matcher m = pat.matcher(k);
                if (m.matches()) {
                    // Integer keys sort numerically, so role.2 comes before role.10. role.01 and
                    // role.1 share one slot, and only one of them survives. A digit run beyond int
                    // range throws NumberFormatException, which is not caught here.
                    Integer n = new Integer(m.group(1));
                    r.put(n, p.getProperty(k));
                }
            }

            // ...and extract the order preserved ordered values
            List l = new ArrayList(r.values());
            // The array is in ascending index order, as the constructor's first-match loop
            // expects.
            role = (String[])(l.toArray(new String[l.size()]));

        }
        catch (IOException e) {
            log.fatal("loadRoles: ", e);
            throw new RuntimeException(e);
        }
    }
}
