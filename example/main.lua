-- The example game: run it with the README's command.
local applift = require "plugin.applift"

local function listener(event)
    local fields = {}
    for key, value in pairs(event) do
        fields[#fields + 1] = key .. "=" .. tostring(value)
    end
    table.sort(fields)
    print("event: " .. table.concat(fields, ", "))
end

print("init returned", applift.init(1234, "secret", listener))
applift.cache("GIFT_SCREEN")
applift.cache("NO_SUCH_TYPE")
applift.show("GIFT_SCREEN")
applift.show("GAME_LIST")
applift.cache()
applift.show()
