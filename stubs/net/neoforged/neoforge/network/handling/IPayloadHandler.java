// Stand-in for NeoForge's payload handler: called on the receiving side with the decoded payload.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
