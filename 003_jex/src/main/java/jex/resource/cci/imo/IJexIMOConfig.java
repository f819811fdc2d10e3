/*
 * Empty interface in the IMO connection package that declares no members.
 */
package jex.resource.cci.imo;

public interface IJexIMOConfig {
}
