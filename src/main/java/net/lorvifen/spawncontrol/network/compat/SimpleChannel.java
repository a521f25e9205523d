/*
 * Carries mod messages over two Fabric custom payload types, one per direction, using a
 * discriminator-to-registration table for each direction plus one table keyed by message class.
 * registerMessage fills the tables, registerPayloads installs the codecs and the server receiver,
 * and registerClientReceiver hands the client handler to a caller-supplied registrar. On the wire
 * each payload is a VarInt discriminator followed by the registered encoder's bytes. After
 * decoding, the message goes to the first registration in that direction whose type it is an
 * instance of. The codecs read the tables at encode and decode time, not when they are built.
 */
package net.lorvifen.spawncontrol.network.compat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.lorvifen.spawncontrol.client.FabricNetworkClient;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class SimpleChannel {
    private final String protocolVersion;
    private final Map<Integer, Registration<?>> serverbound = new LinkedHashMap<>();
    private final Map<Integer, Registration<?>> clientbound = new LinkedHashMap<>();
    /**
     * Shared by both directions, so a class can be registered only once in total; the send methods
     * look messages up here by exact runtime class.
     */
    private final Map<Class<?>, Registration<?>> registrationsByType = new LinkedHashMap<>();

    public SimpleChannel(Identifier name, String protocolVersion) {
        this.protocolVersion = protocolVersion;
        // Only the namespace is compared, and it must equal the one hard-coded in the payload
        // types, because those fixed types are what go on the wire.
        if (!ServerboundPayload.TYPE.id().getNamespace().equals(name.getNamespace())) {
            throw new IllegalArgumentException("Unexpected network namespace " + name);
        }
    }

    public <T> void registerMessage(
        int discriminator,
        Class<T> type,
        BiConsumer<T, RegistryFriendlyByteBuf> encoder,
        Function<RegistryFriendlyByteBuf, T> decoder,
        BiConsumer<T, Supplier<NetworkEvent.Context>> handler,
        Optional<NetworkDirection> direction
    ) {
        // An empty Optional throws NoSuchElementException, so every message must name its
        // direction.
        final NetworkDirection packetDirection = direction.orElseThrow();
        final var registration = new Registration<>(discriminator, type, encoder, decoder, handler, packetDirection);
        // Discriminators are unique per direction only: 0 may be used once serverbound and once
        // clientbound, while registering the same class twice throws even across directions.
        final var target = packetDirection == NetworkDirection.PLAY_TO_SERVER ? serverbound : clientbound;
        if (target.putIfAbsent(discriminator, registration) != null)
            throw new IllegalArgumentException("Duplicate packet discriminator " + discriminator);
        if (registrationsByType.putIfAbsent(type, registration) != null)
            throw new IllegalArgumentException("Duplicate packet type " + type.getName());
    }

    public void registerPayloads() {
        PayloadTypeRegistry.serverboundPlay().register(ServerboundPayload.TYPE, serverboundCodec());
        PayloadTypeRegistry.clientboundPlay().register(ClientboundPayload.TYPE, clientboundCodec());
        // Server-side handlers get a context made from the sending player and the server's execute
        // method.
        ServerPlayNetworking.registerGlobalReceiver(ServerboundPayload.TYPE, (payload, context) ->
            handleDecoded(serverbound, payload.message(),
                new NetworkEvent.Context(context.player(), context.server()::execute)));
    }

    public void registerClientReceiver(BiConsumer<CustomPacketPayload.Type<ClientboundPayload>, BiConsumer<ClientboundPayload, NetworkEvent.Context>> registrar) {
        registrar.accept(ClientboundPayload.TYPE, (payload, context) ->
            handleDecoded(clientbound, payload.message(), context));
    }

    /**
     * The registration check runs before sending, so an unknown message, or one registered for the
     * other direction, throws IllegalArgumentException here rather than inside the codec.
     */
    public void sendToServer(Object message) {
        registration(message, NetworkDirection.PLAY_TO_SERVER);
        FabricNetworkClient.send(new ServerboundPayload(message));
    }

    public void send(PacketDistributor.PlayerTarget target, Object message) {
        registration(message, NetworkDirection.PLAY_TO_CLIENT);
        ServerPlayNetworking.send(target.player(), new ClientboundPayload(message));
    }

    private Registration<?> registration(Object message, NetworkDirection expectedDirection) {
        if (message == null) throw new IllegalArgumentException("packet must not be null");
        // This is an exact class match, so a subclass of a registered type is not found here, even
        // though the codecs and handlers match with isInstance.
        final var registration = registrationsByType.get(message.getClass());
        if (registration == null || registration.direction != expectedDirection)
            throw new IllegalArgumentException("Unregistered " + expectedDirection + " packet " + message.getClass().getName());
        return registration;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> void handleDecoded(
        Map<Integer, Registration<?>> registrations,
        Object message,
        NetworkEvent.Context context
    ) {
        Registration<T> registration = null;
        // Scans in registration order and takes the first type the message is an instance of, so a
        // supertype registered earlier wins over a subtype registered later.
        for (final var candidate : registrations.values()) {
            if (candidate.type.isInstance(message)) {
                registration = (Registration) candidate;
                break;
            }
        }
        if (registration == null)
            throw new IllegalArgumentException("Unknown decoded packet " + message.getClass().getName());
        // The context is wrapped in a lambda to fit the handler's Supplier<NetworkEvent.Context>
        // parameter.
        registration.handler.accept((T) message, () -> context);
    }

    private StreamCodec<RegistryFriendlyByteBuf, ServerboundPayload> serverboundCodec() {
        return new StreamCodec<>() {
            @Override public ServerboundPayload decode(RegistryFriendlyByteBuf buffer) {
                return new ServerboundPayload(decodeMessage(serverbound, buffer));
            }

            @Override public void encode(RegistryFriendlyByteBuf buffer, ServerboundPayload payload) {
                encodeMessage(serverbound, payload.message, buffer);
            }
        };
    }

    private StreamCodec<RegistryFriendlyByteBuf, ClientboundPayload> clientboundCodec() {
        return new StreamCodec<>() {
            @Override public ClientboundPayload decode(RegistryFriendlyByteBuf buffer) {
                return new ClientboundPayload(decodeMessage(clientbound, buffer));
            }

            @Override public void encode(RegistryFriendlyByteBuf buffer, ClientboundPayload payload) {
                encodeMessage(clientbound, payload.message, buffer);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeMessage(
        Map<Integer, Registration<?>> registrations,
        Object message,
        RegistryFriendlyByteBuf buffer
    ) {
        Registration<T> registration = null;
        for (final var candidate : registrations.values()) {
            if (candidate.type.isInstance(message)) {
                registration = (Registration<T>) candidate;
                break;
            }
        }
        if (registration == null)
            throw new IllegalArgumentException("Unregistered packet " + message.getClass().getName());
        // Example: a message registered with discriminator 3 is written as the VarInt 3 followed
        // by whatever its encoder writes; decodeMessage reads that 3 back first.
        buffer.writeVarInt(registration.discriminator);
        registration.encoder.accept((T) message, buffer);
    }

    @SuppressWarnings("unchecked")
    private static <T> T decodeMessage(Map<Integer, Registration<?>> registrations, RegistryFriendlyByteBuf buffer) {
        final var discriminator = buffer.readVarInt();
        // A discriminator missing from this direction's table throws, including one registered
        // only for the other direction, and the payload fails to decode.
        final var registration = (Registration<T>) registrations.get(discriminator);
        if (registration == null)
            throw new IllegalArgumentException("Unknown packet discriminator " + discriminator);
        return registration.decoder.apply(buffer);
    }

    /**
     * One registered message kind; its direction decides which of the two discriminator tables
     * holds it.
     */
    private record Registration<T>(
        int discriminator,
        Class<T> type,
        BiConsumer<T, RegistryFriendlyByteBuf> encoder,
        Function<RegistryFriendlyByteBuf, T> decoder,
        BiConsumer<T, Supplier<NetworkEvent.Context>> handler,
        NetworkDirection direction
    ) {}

    /**
     * Serverbound wrapper around the unencoded message object; its fixed TYPE identifier supplies
     * the namespace the constructor checks against.
     */
    private record ServerboundPayload(Object message) implements CustomPacketPayload {
        private static final Type<ServerboundPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(
            "drm_spawn_control", "main_serverbound"));

        @Override public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ClientboundPayload(Object message) implements CustomPacketPayload {
        private static final Type<ClientboundPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(
            "drm_spawn_control", "main_clientbound"));

        @Override public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
